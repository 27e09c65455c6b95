package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.db.DBAdapter;

import java.util.ArrayList;

/**
 * Comments written during a call (table CallComment, no entity class).
 */
public class CallCommentDAL {

    /**
     * The texts of the call's comments of the given comment type, oldest first. Deleted rows are
     * ignored.
     */
    public static ArrayList<String> getCallComments(Call call, Integer commentType) {
        ArrayList<String> comments = new ArrayList<>();
        String sql = "SELECT CommentText FROM CallComment WHERE FK_CallID = ? AND coalesce(ROW_STATE, 0) <> 3 AND CommentType = ? ORDER BY DateAdded";

        Cursor cursor = DBAdapter.getDatabase().rawQuery(sql, new String[]{call.CallID, String.valueOf(commentType)});
        try {
            while (cursor.moveToNext())
                comments.add(cursor.getString(0));
        } finally {
            cursor.close();
            DBAdapter.getInstance().close();
        }
        return comments;
    }

    /**
     * Number of comments stored on the given call (the customer's last call in the call menu); 0
     * when there is no such call.
     */
    public static int getLastCallCommentsCount(Call call) {
        if (call == null)
            return 0;

        try {
            return (int) DatabaseUtils.queryNumEntries(DBAdapter.getDatabase(), "CallComment",
                    "FK_CallID = ? AND coalesce(ROW_STATE, 0) <> 3", new String[]{call.CallID});
        } finally {
            DBAdapter.getInstance().close();
        }
    }
}
