package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.UUID;

/**
 * The comment one call leaves for the doctor's next visit, kept as this call's CallComment row of
 * the next-call type.
 */
public class NextCallCommentsByDoctorFragment extends Fragment {
    /**
     * CommentType of a comment written for the next visit.
     */
    public static final int NEXT_CALL_COMMENT_TYPE = 1;
    private static final String WHERE = "FK_CallID = ? and CommentType = ?";

    private Call call;
    private EditText commentEditText;

    private String[] getKey() {
        return new String[]{call.CallID, String.valueOf(NEXT_CALL_COMMENT_TYPE)};
    }

    private String loadComment() {
        Cursor cursor = DBAdapter.getDatabaseForWrite().rawQuery(
                "select CommentText from CallComment where " + WHERE, getKey());
        String text = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return text;
    }

    /**
     * Writes the comment of a running visit; an empty comment saves nothing.
     */
    public boolean saveComments() {
        if (commentEditText == null || !call.IsDraft()) {
            return true;
        }
        String text = commentEditText.getText().toString().trim();
        if (text.isEmpty()) {
            return true;
        }
        ContentValues values = new ContentValues();
        values.put("CommentText", text);
        values.put("DateAdded", DateUtil.formatDBDate(DateUtil.getCurrentDate()));
        Cursor cursor = DBAdapter.getDatabaseForWrite().rawQuery(
                "select ROW_STATE from CallComment where " + WHERE, getKey());
        boolean exists = cursor.moveToFirst();
        Integer rowState = exists && !cursor.isNull(0) ? cursor.getInt(0) : null;
        cursor.close();
        if (exists) {
            // A row not yet sent stays an insert; a row already sent becomes an update.
            if (rowState == null || rowState != MyApplication.ROW_STATE.INSERTED.convert()) {
                values.put("ROW_STATE", MyApplication.ROW_STATE.UPDATED.convert());
            }
            return DBAdapter.getDatabaseForWrite().update("CallComment", values, WHERE, getKey()) > 0;
        }
        values.put("CallCommentID", UUID.randomUUID().toString());
        values.put("FK_CallID", call.CallID);
        values.put("CommentType", NEXT_CALL_COMMENT_TYPE);
        values.put("ROW_STATE", MyApplication.ROW_STATE.INSERTED.convert());
        return DBAdapter.getDatabaseForWrite().insert("CallComment", null, values) != -1;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        call = (Call) getArguments().getSerializable("Call");
        if (getView() == null) {
            return;
        }
        commentEditText = (EditText) getView().findViewById(R.id.etNextCallComment);
        if (savedInstanceState == null) {
            commentEditText.setText(loadComment());
        }
        commentEditText.setEnabled(call.IsDraft());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.next_call_comments_fragment, container, false);
    }
}
