package com.caltabex.pharmatool.SyncFramework;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.standin.PharmaServer;
import com.caltabex.pharmatool.util.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class TmpCForwardTest {
    @Test
    public void forwardTables() throws Exception {
        PharmaServer server = PharmaServer.start(0, Path.of("stubs/server/seed.json"));
        try {
            MyApplication.InitAPP(RuntimeEnvironment.getApplication());
            MyApplication.syncURL = server.url();
            Globals.userName = "rep1";
            Globals.encodedPassword = android.util.Base64.encodeToString("pass123".getBytes(), android.util.Base64.DEFAULT);
            PharmaSyncTask task = new PharmaSyncTask(null);
            task.url = server.url();
            System.out.println("auth " + task.authenticate(Globals.userName, Globals.encodedPassword, "sid"));
            System.out.println("session " + task.createSyncSession());
            ForwardSyncer fs = new ForwardSyncer(task);
            JSONObject params = task.getParameters();
            for (String t : new String[]{"SystemUser", "CustomerRequestProduct", "Doctor", "DoctorClinic", "DoctorNote", "DoctorOrganization"}) {
                java.lang.reflect.Field f = ForwardSyncer.class.getDeclaredField("persTables");
                f.setAccessible(true);
                f.set(fs, new String[0]);
                long t0 = System.currentTimeMillis();
                boolean r = fs.syncForwardPagedWrapper(t, params);
                System.out.println(t + " -> " + r + " " + (System.currentTimeMillis() - t0) + "ms logs=" + ShadowLog.getLogs().size()
                        + " mem=" + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1048576);
            }
        } finally {
            server.stop();
        }
    }
}
