package com.caltabex.pharmatool.products.fragments;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves the downloaded file of a product presentation, read only, at
 * content://pharmatools.files/&lt;ProductPresentationID&gt;, so that an outside viewer can show it.
 */
public class PresentationFilesProvider extends ContentProvider {
    public static final String AUTHORITY = "pharmatools.files";

    private static ProductPresentation getPresentation(Uri uri) {
        String id = uri.getLastPathSegment();
        if (id == null) {
            return null;
        }
        try {
            return (ProductPresentation) new ProductPresentation().loadByPrimaryKey2(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static File getFile(Uri uri) {
        ProductPresentation presentation = getPresentation(uri);
        return presentation == null || presentation.PathUrl == null ? null : presentation.getFile();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getFile(uri);
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        ProductPresentation presentation = getPresentation(uri);
        return presentation == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(presentation.getExtension());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = getFile(uri);
        if (file == null || !file.exists()) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read only");
    }
}
