package com.caltabex.pharmatool.util.file;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.ByteUtil;
import com.caltabex.pharmatool.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * File helpers: the app's storage folder, copies, and the files that hold "heavy" column data.
 */
public class FileUtil {

    /**
     * The app's own folder on external storage when it is mounted, otherwise its internal files
     * folder. The folder is created when missing.
     */
    public static File getAvailableDirectory(Context context) {
        File dir = null;
        if (context != null) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                dir = context.getExternalFilesDir(null);
            if (dir == null)
                dir = context.getFilesDir();
        } else {
            dir = new File(UploadUtil.uploadFolderPath);
        }
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }

    /**
     * Joins the parts with "/", e.g. ("DoctorNote", "12", "Photo") gives "DoctorNote/12/Photo".
     */
    public static String getPath(String... parts) {
        List<String> nonEmpty = new ArrayList<>();
        for (String part : parts) {
            if (part != null && part.length() > 0)
                nonEmpty.add(part);
        }
        return TextUtils.join("/", nonEmpty);
    }

    /**
     * Copies src over dst, creating dst's folder when needed. Returns false when src is missing or
     * the copy fails.
     */
    public static boolean copy(File src, File dst) {
        if (src == null || dst == null || !src.isFile())
            return false;
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return true;
        } catch (IOException e) {
            Log.e("FileUtil", "copy failed: " + e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Writes the bytes to a new uniquely named file in the folder and returns it, or null when it
     * cannot be written. With deleteOnExit the file is removed when the process ends.
     */
    public static File createFile(String folderPath, byte[] data, boolean deleteOnExit) {
        if (folderPath == null || data == null)
            return null;
        File folder = new File(folderPath);
        if (!folder.exists() && !folder.mkdirs())
            return null;
        File file = new File(folder, UUID.randomUUID().toString());
        if (!writeBytes(file, data))
            return null;
        if (deleteOnExit)
            file.deleteOnExit();
        return file;
    }

    /**
     * Deletes everything inside the folder and keeps the folder itself.
     */
    public static void deleteDirectoryFiles(File dir) {
        if (dir == null)
            return;
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteDirectoryFiles(file);
            if (!file.delete())
                Log.w("FileUtil", "could not delete " + file.getPath());
        }
    }

    /**
     * The whole file content, or null when it cannot be read.
     */
    public static byte[] fromeFileToByteArray(File file) {
        if (file == null || !file.isFile())
            return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Moves the heavy column values of the row just inserted into files, under
     * storage/table/key/column (the place EntObject.getHeavyFieldBytes reads them from), and adds
     * the table's heavy fields to fieldsHashMap for removeHeavyFields.
     */
    public static void extractHeavyFieldsToFiles(String tableName, HashMap<String, Field> fieldsHashMap, long rowId) {
        EntObject ent = EntObject.getInstanceOf(tableName);
        if (ent == null || rowId <= 0)
            return;
        HashMap<String, Field> heavyFields = ent.getHeavyDBFields();
        if (heavyFields == null || heavyFields.isEmpty())
            return;
        fieldsHashMap.putAll(heavyFields);

        SmartList<? extends EntObject> rows;
        try {
            rows = EntObject.cursorToList(DBAdapter.getDatabase().query(tableName, null, "rowid = ?",
                    new String[]{String.valueOf(rowId)}, null, null, null), ent.getClass());
        } finally {
            DBAdapter.getInstance().close();
        }
        EntObject row = rows.first();
        if (row == null)
            return;

        File storage = MyApplication.getStorageDirectory();
        for (Map.Entry<String, Field> entry : heavyFields.entrySet()) {
            byte[] data = toBytes(row, entry.getValue());
            if (data == null)
                continue;
            File folder = new File(storage, getPath(tableName, row.getPKString(), entry.getKey()));
            // one file per field: older content is replaced
            deleteDirectoryFiles(folder);
            if (!folder.exists())
                folder.mkdirs();
            writeBytes(new File(folder, entry.getKey()), data);
        }
    }

    /**
     * Empties the heavy columns of the table once their data sits in files.
     */
    public static void removeHeavyFields(String tableName, HashMap<String, Field> fieldsHashMap) {
        if (fieldsHashMap == null || fieldsHashMap.isEmpty())
            return;
        List<String> assignments = new ArrayList<>();
        List<String> conditions = new ArrayList<>();
        for (String column : fieldsHashMap.keySet()) {
            assignments.add(column + " = NULL");
            conditions.add(column + " IS NOT NULL");
        }
        try {
            // Runs inside the forward sync's transaction, so it takes the same connection
            // (getDatabaseForWrite would wait on this thread's own lock).
            SQLiteDatabase db = DBAdapter.getInstance().getWritableDatabase();
            db.execSQL("UPDATE " + tableName + " SET " + TextUtils.join(", ", assignments)
                    + " WHERE " + TextUtils.join(" OR ", conditions));
        } catch (Exception e) {
            Log.e("FileUtil", "removeHeavyFields " + tableName + ": " + e);
        } finally {
            DBAdapter.getInstance().close();
        }
    }

    private static byte[] toBytes(EntObject row, Field field) {
        Object value;
        try {
            value = field.get(row);
        } catch (IllegalAccessException e) {
            return null;
        }
        if (value instanceof byte[])
            return (byte[]) value;
        if (value instanceof Byte[])
            return ByteUtil.toPrimitives((Byte[]) value);
        if (value != null)
            return value.toString().getBytes(StandardCharsets.UTF_8);
        return null;
    }

    private static boolean writeBytes(File file, byte[] data) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e("FileUtil", "write failed: " + e);
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
