package com.caltabex.pharmatool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caltabex.pharmatool.standin.PharmaServer;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The host's part of a run under Robolectric: the stand-in back-end on 127.0.0.1, the company code
 * that Remote Config resolves to it, the HTTP proxy for outside hosts, and the DownloadManager's
 * fetching, which Robolectric only records.
 */
public final class Host {

    public static final String COMPANY_CODE = "DEMO";

    private static PharmaServer server;
    private static final Set<Long> fetched = new HashSet<>();

    private Host() {
    }

    /** Starts a fresh back-end from the seed and points the company code at it. */
    public static PharmaServer start() throws Exception {
        stop();
        server = PharmaServer.start(0, Path.of("stubs/server/seed.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("http.nonProxyHosts", "");
        FirebaseRemoteConfig.clearStore();
        FirebaseRemoteConfig.setStoreValue(COMPANY_CODE, server.url());
        fetched.clear();
        return server;
    }

    public static PharmaServer server() {
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper and background work until the condition holds or the time is up. */
    public static boolean waitFor(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            fetchDownloads();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Fetches every request enqueued with the DownloadManager into its destination. */
    public static void fetchDownloads() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        for (long id = 1; id <= shadow.getRequestCount(); id++) {
            if (fetched.contains(id)) {
                continue;
            }
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) {
                continue;
            }
            fetched.add(id);
            Uri from = shadowOf(request).getUri();
            Uri to = shadowOf(request).getDestination();
            try (InputStream in = new URL(from.toString()).openStream()) {
                File target = new File(to.getPath());
                target.getParentFile().mkdirs();
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                System.out.println("download failed: " + from + " " + e);
            }
        }
    }

    /** The texts the screen shows. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
