/*
 * Gets or creates the sample transaction header for a call, and checks whether one exists. A new
 * header gets a random UUID, the current time and employee, the call and its doctor, and the
 * employee-to-doctor direction. It is saved right away, so repeated calls return the stored row.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.SampleTransaction;
import com.caltabex.pharmatool.util.Globals;

import java.util.Date;
import java.util.UUID;

public class SampleTransactionDAL {
    /**
     * Direction code stored for samples given by the employee to the doctor.
     */
    private static final int EMPLOYEE_TO_DOCTOR = 0;

    public static SampleTransaction getSampleTransactionByCallId(Call call) {
        SampleTransaction sampleTransaction = (SampleTransaction) new SampleTransaction().loadByQuery("FK_CallID = ?", new String[]{call.CallID}).first();
        if (sampleTransaction != null)
            return sampleTransaction;
        else {
            sampleTransaction = new SampleTransaction();
            sampleTransaction.SampleTransactionID = UUID.randomUUID().toString();
            sampleTransaction.TransactionDate = new Date();
            // Requires Globals.currentEmployeeId to hold a number; an empty string throws
            // NumberFormatException.
            sampleTransaction.FKEmployeeID =  Integer.parseInt(Globals.currentEmployeeId);
            sampleTransaction.FKCallID = call.CallID;
            sampleTransaction.FKDoctorID = call.FKDoctorID;
            sampleTransaction.DirectionType = EMPLOYEE_TO_DOCTOR;
            sampleTransaction.save();
            return  sampleTransaction;
        }

    }
    public static boolean haveSampleTransactionByCallId(Call call) {

        SampleTransaction sampleTransaction = (SampleTransaction) new SampleTransaction().loadByQuery("FK_CallID = ?", new String[]{call.CallID}).first();

        return sampleTransaction != null;
    }

}
