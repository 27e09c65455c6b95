/*
 * Loads all sample transaction items whose header ID matches, by quoting the given ID into a WHERE
 * fragment.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.SampleTransactionItem;

import java.util.ArrayList;

public class SampleTransactionItemDAL {
    public static ArrayList<SampleTransactionItem> getSampleTransactionItemsByHeaderID(String sampleTransactionID) {
        return new SampleTransactionItem().loadByQuery(" FK_SampleTransactionID  = '" + sampleTransactionID + "'");
    }
}
