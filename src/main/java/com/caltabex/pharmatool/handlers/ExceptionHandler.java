/*
 * Records a crash before the process ends. On any uncaught throwable it sets a crash flag in the
 * app's private preferences, prints the stack trace, and appends the Android version, the device
 * name and a dump of the logcat buffer to ExceptionLog.txt in the app storage directory, then
 * kills its own process. The log write runs synchronously on the crashing thread, so it finishes
 * before the kill call is reached.
 */
package com.caltabex.pharmatool.handlers;

import android.content.Context;
import android.os.Build;

import com.caltabex.pharmatool.MyApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "PharmaTools";

    /**
     * The crash flag is stored in the preferences file named by TAG, so a reader needs both names
     * to find it.
     */
    private static final String KEY_APP_CRASHED = "KEY_APP_CRASHED";

    public ExceptionHandler(Thread.UncaughtExceptionHandler defaultExceptionHandler) {
    }

    private void extractLogToFile() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The manufacturer is prefixed only when the model doesn't already start with it:
        // manufacturer "M" with model "A1" gives "M A1", while model "M A1" is kept as is.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }
        Process process = null;
        String path = MyApplication.getStorageDirectory().getPath() + "/ExceptionLog.txt";
        File file = new File(path);
        InputStreamReader reader = null;
        FileWriter writer = null;
        try {
            // -d dumps the current log buffer and exits instead of following it, so the read loop
            // below ends at end of stream.
            process = new ProcessBuilder()
                    .command("logcat", "-d", "-v", "time")
                    .start();
            reader = new InputStreamReader(process.getInputStream());
            // Append mode keeps the reports from earlier crashes in the same file.
            writer = new FileWriter(file, true);
            writer.write("Android version: " + Build.VERSION.SDK_INT + "\n");
            writer.write("Device: " + model + "\n");

            // Append the logcat output.
            char[] buffer = new char[10000];
            do {
                int n = reader.read(buffer, 0, buffer.length);
                if (n == -1)
                    break;
                writer.write(buffer, 0, n);
            } while (true);

            reader.close();
            writer.close();
        } catch (IOException e) {
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e1) {
                }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // commit() writes synchronously, so the flag reaches disk before the process is killed a
        // moment later.
        MyApplication.getInstance().getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_APP_CRASHED, true)
                .commit();

        e.printStackTrace();

        // Runs after the flag is committed, so the flag is stored even if log extraction fails;
        // I/O failures are caught inside it, so the kill below is still reached.
        extractLogToFile();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
