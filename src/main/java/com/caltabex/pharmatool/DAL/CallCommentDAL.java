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
     * ignored; a null call gives an empty list.
     */
    public static ArrayList<String> getCallComments(Call call, Integer commentType) {
        ArrayList<String> comments = new ArrayList<>();
        if (call == null || call.CallID == null)
            return comments;

        String sql = "SELECT CommentText FROM CallComment WHERE FK_CallID = ? AND coalesce(ROW_STATE, 0) <> 3 AND "
                + (commentType == null ? "CommentType IS NULL" : "CommentType = ?") + " ORDER BY DateAdded";
        String[] args = commentType == null ? new String[]{call.CallID} : new String[]{call.CallID, String.valueOf(commentType)};

        Cursor cursor = DBAdapter.getDatabase().rawQuery(sql, args);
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
        if (call == null || call.CallID == null)
            return 0;

        try {
            return (int) DatabaseUtils.queryNumEntries(DBAdapter.getDatabase(), "CallComment",
                    "FK_CallID = ? AND coalesce(ROW_STATE, 0) <> 3", new String[]{call.CallID});
        } finally {
            DBAdapter.getInstance().close();
        }
    }
}
