package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.DAL.Objects.ExpenseAttachment;
import com.caltabex.pharmatool.util.EnumUtil;
import com.caltabex.pharmatool.util.Globals;

import java.util.ArrayList;
import java.util.UUID;

public class ExpenseDAL {

    /**
     * The codes are stored in Expense.ExpenseStatus.
     */
    public enum ExpenseStatus implements EnumUtil.EnumConverter {
        Pending(0), Cancelled(1), Approved(2), Rejected(3);

        public final int code;

        ExpenseStatus(int code) {
            this.code = code;
        }

        @Override
        public int convert() {
            return code;
        }
    }

    /**
     * The current employee's expenses with the given status, the latest expense date first.
     */
    public static ArrayList<Expense> getExpenseByExpenseStatus(int status) {
        return new Expense().loadByQuery("ExpenseStatus = ? AND FK_EmployeeID = ?", new Object[]{status, Globals.currentEmployeeId}, "ExpenseDate DESC");
    }

    /**
     * Deletes the expense and its attachments. Rows not yet synced are removed, the others are
     * marked deleted so the deletion reaches the server on the next sync back.
     */
    public static void deleteExpense(UUID expenseID) {
        Expense expense = new Expense().loadByPrimaryKey2(expenseID);
        ArrayList<EntityAttachment> attachments = EntityAttachmentDAL.getAttachmentsByEntityID(expenseID.toString());
        for (EntityAttachment attachment : attachments)
            attachment.Delete();
        for (ExpenseAttachment attachment : ExpenseAttachmentDAL.getExpenseAttachmentByExpenseId(expenseID.toString()))
            attachment.Delete();
        expense.Delete();
    }
}
