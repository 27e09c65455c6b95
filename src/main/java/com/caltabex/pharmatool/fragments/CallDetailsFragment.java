package com.caltabex.pharmatool.fragments;

import android.content.ContentValues;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.UUID;

/**
 * The first page of a visit: the header, plan, dates, running timer or duration, status, spot or
 * coach and location rows that TimeCallFragment shows. It also records the coach of a coaching
 * visit.
 */
public class CallDetailsFragment extends TimeCallFragment {

    /**
     * The page holds no per-doctor child pages (its header is the visit's first call), so a
     * change of doctor has nothing to switch.
     */
    @Override
    public void notifyDoctorChanged(int position) {
    }

    /**
     * Adds a CallCoach row for every coaching call of the visit that has its coach set and no
     * coach row of that type yet.
     */
    public void saveCoaches() {
        for (Call call : getCalls()) {
            if (call.IsSpotCall == null || call.IsSpotCall != CallBusiness.MangerCallTypes.CoachingCall.code
                    || call.FKSpotEmployeeID == null || CallBusiness.haveCallCoach(call, call.IsSpotCall)) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("CallCoachID", UUID.randomUUID().toString());
            values.put("FK_CallID", call.CallID);
            values.put("FK_CoachID", call.FKSpotEmployeeID);
            values.put("CoachType", call.IsSpotCall);
            values.put("DateAdded", DateUtil.formatDBDate(DateUtil.getCurrentDate()));
            values.put("ROW_STATE", MyApplication.ROW_STATE.INSERTED.convert());
            DBAdapter.getDatabaseForWrite().insert("CallCoach", null, values);
        }
    }
}
