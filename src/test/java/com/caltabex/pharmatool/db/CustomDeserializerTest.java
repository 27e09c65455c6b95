package com.caltabex.pharmatool.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.util.DBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/**
 * A SyncForwardPaged page {"d":[...],"Error_MSG":""} read into rows and copied into the local
 * table: keyword column names, nulls and booleans, and the full-page rule (2500 rows ask for more).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomDeserializerTest {

    @Before
    public void setUp() throws Exception {
        Field single = DBAdapter.class.getDeclaredField("singleInstance");
        single.setAccessible(true);
        single.set(null, null);
        MyApplication.InitAPP(RuntimeEnvironment.getApplication());
    }

    private static JSONResponse read(String body, String table) throws Exception {
        return new CustomDeserializer().read(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)), table);
    }

    @Test
    public void readsAndCopiesPages() throws Exception {
        JSONResponse shifts = read("{\"d\":[{\"FromTime\":\"1900-01-01 17:00:00\",\"ToTime\":\"1900-01-01 23:59:00\"}],\"Error_MSG\":\"\"}\n", "OutOfShift");
        assertEquals("", shifts.Error_MSG);
        assertFalse(DBUtil.CopyTable(shifts, "OutOfShift"));
        Cursor c = DBAdapter.getDatabase().rawQuery("SELECT FromTime, ToTime FROM OutOfShift", null);
        assertTrue(c.moveToFirst());
        assertEquals("1900-01-01 17:00:00", c.getString(0));
        c.close();
        DBAdapter.getInstance().close();

        StringBuilder body = new StringBuilder("{\"Error_MSG\":\"\",\"d\":[");
        for (int i = 1; i <= 2500; i++)
            body.append(i > 1 ? "," : "").append("{\"ExpenseTypeID\":").append(i).append(",\"ExpenseTypeName\":\"Type ").append(i)
                    .append("\",\"ROW_STATE\":null}");
        body.append("]}");
        JSONResponse page = read(body.toString(), "ExpenseType");
        assertEquals(2500, page.d.size());
        assertTrue(DBUtil.CopyTable(page, "ExpenseType"));
        assertEquals(2500, DatabaseUtils.queryNumEntries(DBAdapter.getDatabase(), "ExpenseType"));
        DBAdapter.getInstance().close();

        JSONResponse error = read("{\"d\":[],\"Error_MSG\":\"Unknown table\"}", "Nothing");
        assertEquals(0, error.d.size());
        assertEquals("Unknown table", error.Error_MSG);
    }
}
