package com.caltabex.pharmatool.DAL;

import android.database.Cursor;

import com.caltabex.pharmatool.db.DBAdapter;

/**
 * Coaches recorded on a call (table CallCoach, no entity class).
 */
public class CallCoachDAL {

    /**
     * The coach of the given coach type on the call, or null when the call has none. Deleted rows
     * are ignored.
     */
    public static Integer getCallCoacheByID(String callID, Integer coachType) {
        String sql = "SELECT FK_CoachID FROM CallCoach WHERE FK_CallID = ? AND coalesce(ROW_STATE, 0) <> 3 AND CoachType = ?";

        Integer coachID = null;
        Cursor cursor = DBAdapter.getDatabase().rawQuery(sql, new String[]{callID, String.valueOf(coachType)});
        try {
            if (cursor.moveToFirst())
                coachID = cursor.getInt(0);
        } finally {
            cursor.close();
            DBAdapter.getInstance().close();
        }
        return coachID;
    }
}
