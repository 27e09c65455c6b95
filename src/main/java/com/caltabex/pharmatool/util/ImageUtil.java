package com.caltabex.pharmatool.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.util.file.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Photo helpers for the attachment, note and avatar pickers.
 */
public class ImageUtil {

    /**
     * Longest side, in pixels, of a compressed photo.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * The file path behind a gallery Uri, from the media store's DATA column; null when the Uri
     * has no such path.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        if (context == null || contentUri == null)
            return null;
        if ("file".equalsIgnoreCase(contentUri.getScheme()))
            return contentUri.getPath();
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            if (cursor == null || !cursor.moveToFirst())
                return null;
            int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return columnIndex < 0 ? null : cursor.getString(columnIndex);
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Writes a scaled-down JPEG copy of the photo (longest side at most MAX_IMAGE_SIZE) into
     * Globals.ExpenseImagesDirectory (or the app's own Images folder when that cannot be written)
     * and returns its path, or "" when the photo cannot be read
     * or written.
     */
    public static String compressImage(String imagePath) {
        if (StringUtil.IsNullOrEmpty(imagePath) || !new File(imagePath).isFile())
            return "";

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            return "";

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_IMAGE_SIZE)
            options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null)
            return "";

        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_IMAGE_SIZE) {
            float scale = (float) MAX_IMAGE_SIZE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap)
                bitmap.recycle();
            bitmap = scaled;
        }

        File folder = new File(Globals.ExpenseImagesDirectory);
        if (!folder.isDirectory() && !folder.mkdirs() || !folder.canWrite()) {
            // shared storage is closed to the app on newer Android: use the app's own folder
            folder = new File(FileUtil.getAvailableDirectory(MyApplication.getInstance()), "Images");
            if (!folder.isDirectory() && !folder.mkdirs())
                return "";
        }
        File target = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out))
                return "";
        } catch (IOException e) {
            return "";
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return target.getAbsolutePath();
    }

    /**
     * The picture an ImageView shows, as JPEG bytes; null when the view shows none.
     */
    public static byte[] getPhoto(View view) {
        if (!(view instanceof ImageView))
            return null;
        Drawable drawable = ((ImageView) view).getDrawable();
        if (drawable == null)
            return null;

        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width <= 0 || height <= 0)
                return null;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        return stream.toByteArray();
    }
}
