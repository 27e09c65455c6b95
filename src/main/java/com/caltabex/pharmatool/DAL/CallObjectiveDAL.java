package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallObjective;

import java.util.ArrayList;

public class CallObjectiveDAL {

    /**
     * The objectives written in the call, oldest first; a null call gives an empty list.
     */
    public static ArrayList<CallObjective> getCallObjectives(Call call) {
        if (call == null)
            return new ArrayList<>();

        return new CallObjective().loadByQuery("FK_CallID = ?", new Object[]{call.CallID}, "DateAdded");
    }

    /**
     * Number of objectives of the call that are not deleted; 0 for a null call.
     */
    public static int getCallObjectiveCount(Call call) {
        if (call == null)
            return 0;

        return (int) new CallObjective().countByQuery("FK_CallID = ? AND coalesce(ROW_STATE, 0) <> 3", new Object[]{call.CallID});
    }
}
