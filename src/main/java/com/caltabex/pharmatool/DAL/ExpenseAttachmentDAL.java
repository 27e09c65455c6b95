package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ExpenseAttachment;

import java.util.ArrayList;

public class ExpenseAttachmentDAL {

    /**
     * The attachments of the expense, oldest first.
     */
    public static ArrayList<ExpenseAttachment> getExpenseAttachmentByExpenseId(String expenseID) {
        return new ExpenseAttachment().loadByQuery("FK_ExpenseID = ?", new Object[]{expenseID}, "DateAdded");
    }
}
