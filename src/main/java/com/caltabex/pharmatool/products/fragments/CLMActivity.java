package com.caltabex.pharmatool.products.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Full-screen player of an HTML or CLM presentation downloaded under Uploads. A CLM package (a zip)
 * is unpacked next to the downloaded file on first use and opened at its starting slide. Inside a
 * visit (CallId set) every slide shown is recorded as a CallCLMSlide of the call's presentation,
 * with the seconds it stayed on screen.
 */
public class CLMActivity extends Activity {
    private String callId;
    private Integer presentationId;
    private WebView webView;
    private String currentSlide;
    private long slideStart;

    /**
     * The folder a CLM zip is unpacked into: the file's path without the ".zip".
     */
    private static File getPackageFolder(File zipFile) {
        String name = zipFile.getName();
        int dot = name.lastIndexOf('.');
        return new File(zipFile.getParentFile(), dot > 0 ? name.substring(0, dot) : name + "_clm");
    }

    private static void unzip(File zipFile, File folder) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(folder, entry.getName());
                // Entries that would land outside the package folder are skipped.
                if (!target.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int read;
                    while ((read = zip.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    private static File findFirstPage(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isFile() && (name.endsWith(".html") || name.endsWith(".htm"))) {
                return file;
            }
        }
        for (File file : files) {
            if (file.isDirectory()) {
                File page = findFirstPage(file);
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    /**
     * The page to open: the starting slide of the package (or index.html, or its first HTML page),
     * or the HTML file itself.
     */
    private File getStartPage(ProductPresentation presentation, String startingSlide) throws IOException {
        File file = presentation.getFile();
        if (!file.exists()) {
            return null;
        }
        if (!"zip".equals(presentation.getExtension()) && !file.getName().toLowerCase().endsWith(".zip")) {
            return file;
        }
        File folder = getPackageFolder(file);
        if (!folder.exists()) {
            folder.mkdirs();
            try {
                unzip(file, folder);
            } catch (IOException e) {
                deleteRecursively(folder);
                throw e;
            }
        }
        if (startingSlide != null && !startingSlide.isEmpty()) {
            File slide = new File(folder, startingSlide);
            if (slide.exists()) {
                return slide;
            }
        }
        File index = new File(folder, "index.html");
        return index.exists() ? index : findFirstPage(folder);
    }

    private String getCallProductPresentationId() {
        Cursor cursor = DBAdapter.getDatabaseForWrite().rawQuery(
                "select CallProductPresentationId from CallProductPresentation "
                        + "join CallProduct on CallProductID = FK_CallProductID "
                        + "where FK_CallID = ? and FK_ProductPresentationID = ?",
                new String[]{callId, String.valueOf(presentationId)});
        String id = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return id;
    }

    /**
     * Records the slide on screen, if any, with the whole seconds it was shown.
     */
    private void recordCurrentSlide() {
        if (currentSlide == null || callId == null || callId.isEmpty()) {
            return;
        }
        String callProductPresentationId = getCallProductPresentationId();
        if (callProductPresentationId != null) {
            ContentValues values = new ContentValues();
            values.put("CallCLMSlideID", UUID.randomUUID().toString());
            values.put("FK_CallProductPresentationId", callProductPresentationId);
            values.put("SlideName", currentSlide);
            values.put("Duration", (int) ((System.currentTimeMillis() - slideStart) / 1000));
            values.put("ROW_STATE", MyApplication.ROW_STATE.INSERTED.convert());
            DBAdapter.getDatabaseForWrite().insert("CallCLMSlide", null, values);
        }
        currentSlide = null;
    }

    private void onSlideShown(String url) {
        String slide = Uri.parse(url).getLastPathSegment();
        if (slide == null || slide.equals(currentSlide)) {
            return;
        }
        recordCurrentSlide();
        currentSlide = slide;
        slideStart = System.currentTimeMillis();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MyApplication.adjustLanguage(this);
        setContentView(R.layout.clm_activity);

        presentationId = (Integer) getIntent().getSerializableExtra("PresentationID");
        callId = getIntent().getStringExtra("CallId");
        ProductPresentation presentation = presentationId == null ? null
                : (ProductPresentation) new ProductPresentation().loadByPrimaryKey2(presentationId);

        File startPage = null;
        try {
            if (presentation != null) {
                startPage = getStartPage(presentation, getIntent().getStringExtra("CLMStartingSlideName"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (startPage == null) {
            Toast.makeText(this, R.string.visit_presentation_missing, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        webView = (WebView) findViewById(R.id.clmWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                onSlideShown(url);
            }
        });
        webView.loadUrl(Uri.fromFile(startPage).toString());
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        recordCurrentSlide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null && webView.getUrl() != null) {
            onSlideShown(webView.getUrl());
        }
    }
}
