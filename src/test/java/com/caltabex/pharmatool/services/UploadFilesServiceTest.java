package com.caltabex.pharmatool.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;

import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.SyncFramework.PharmaSyncTask;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.standin.PharmaServer;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.UploadUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * SV3: files queued with FileDownloadManagmentDAL reach the stand-in back-end through
 * UploadFilesService, and files queued for deletion are removed from it.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFilesServiceTest {

    private PharmaServer server;

    @Before
    public void setUp() throws Exception {
        Field single = DBAdapter.class.getDeclaredField("singleInstance");
        single.setAccessible(true);
        single.set(null, null);
        MyApplication.InitAPP(RuntimeEnvironment.getApplication());
        server = PharmaServer.start(0, Path.of("stubs/server/seed.json"));
        MyApplication.syncURL = server.url();
        Globals.userName = "rep1";
        Globals.encodedPassword = Base64.encodeToString("pass123".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        // a login gives the token the service sends as its cookie
        PharmaSyncTask task = new PharmaSyncTask(null);
        Field url = task.getClass().getSuperclass().getDeclaredField("url");
        url.setAccessible(true);
        url.set(task, server.url());
        Method authenticate = task.getClass().getSuperclass().getDeclaredMethod("authenticate", String.class, String.class, String.class);
        authenticate.setAccessible(true);
        assertTrue((Boolean) authenticate.invoke(task, Globals.userName, Globals.encodedPassword, "sid"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadsQueuedFilesAndDeletesQueuedDeletions() throws Exception {
        String downloadUrl = server.serverUrl() + "/Uploads/DoctorNotes/note-1/photo.jpg";
        File local = new File(UploadUtil.getFileLocalPath(downloadUrl));
        assertTrue(local.getParentFile().mkdirs() || local.getParentFile().isDirectory());
        byte[] content = "not really a jpeg".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(content);
        }
        FileDownloadManagmentDAL.insertUplaodFile(downloadUrl);

        UploadFilesService service = Robolectric.buildService(UploadFilesService.class).create().get();
        service.onHandleIntent(new Intent());

        assertArrayEquals(content, server.file("Uploads/DoctorNotes/note-1/photo.jpg"));
        assertFalse(FileDownloadManagmentDAL.selectFile(downloadUrl).ToUpload);

        FileDownloadManagmentDAL.insertUplaodFileTOBeDeletedFromServer(downloadUrl);
        service.onHandleIntent(new Intent());
        assertNull(server.file("Uploads/DoctorNotes/note-1/photo.jpg"));
        assertNull(FileDownloadManagmentDAL.selectFile(downloadUrl));
    }
}
