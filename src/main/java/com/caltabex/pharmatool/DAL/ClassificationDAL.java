/*
 * Supplies spinner lists and a name lookup. Classifications and customer visit frequencies each
 * start with an 'All' entry with ID -1; periods are ordered by start date; a classification's name
 * can be found by its ID.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;

import com.caltabex.pharmatool.DAL.Objects.Classification;
import com.caltabex.pharmatool.DAL.Objects.Frequency;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;

import java.util.ArrayList;

public class ClassificationDAL {
    /**
     * Loads classifications ordered by code, ignoring case, and inserts the 'All' entry at
     * position 0, built as an anonymous subclass whose initializer sets its fields.
     */
    public static SmartList<Classification> getSpinnerList() {
        SmartList<Classification> classifications = new Classification().loadAll("ClassificationCode COLLATE NOCASE ");

        classifications.add(0, new Classification() {
            private static final long serialVersionUID = -547632176662316347L;

            {
                ClassificationID = -1;
                ClassificationCode = "All";
                ClassificationName = "All";
            }
        });
        return classifications;
    }

    /**
     * Lists the distinct Frequency values of EmployeeCustomers in ascending order, each labelled
     * by its number as text. They follow a first 'All' entry whose label comes from the app
     * resources, or the literal text if that lookup throws. On a query error the stack trace is
     * printed and the entries gathered so far are returned; the cursor is closed in every case.
     */
    public static SmartList<Frequency> getCustomerFrequencies() {
        Cursor cursor = null;
        SmartList<Frequency> list = new SmartList<>();

        try {
            list.add(0, new Frequency(-1, MyApplication.getInstance().getResources().getString(R.string.all)));
        } catch (Exception e) {
            list.add(0, new Frequency(-1, "All"));
        }

        try {

            cursor = DBAdapter.getDatabase().rawQuery("SELECT DISTINCT Frequency " +
                    "FROM  " +
                    "EmployeeCustomers" +
                    "  ORDER BY Frequency " +
                    " ", null);
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                int frequency = cursor.getInt(cursor.getColumnIndex("Frequency"));
                list.add(new Frequency(frequency, String.valueOf(frequency)));
            }

            if (DBAdapter.getInstance() != null) {
                DBAdapter.getInstance().close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    public static ArrayList<Period> getPeriods() {

        ArrayList<Period> periods = new Period().loadAll("FromDate");
        return periods;
    }

    /**
     * Returns an empty string when no classification has the ID: the null first() result makes the
     * field access throw, and the exception is swallowed. Any other error also gives an empty
     * string.
     */
    public static String getClassificationName(Integer classificationId) {

        String className = "";
        try {
            className = ((Classification) new Classification().loadByQuery("ClassificationID = " + "?", new Object[]{classificationId}).first()).ClassificationName;
        } catch (Exception e) {
        }
        return className;
    }
}
