package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Expense extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ExpenseID")
    @PK
    public UUID ExpenseID;
    @DBName(dbname = "ExpenseItem")
    public String ExpenseItem;
    @DBName(dbname = "ExpenseVendor")
    public String ExpenseVendor;
    @DBName(dbname = "ExpenseDescription")
    public String ExpenseDescription;
    @DBName(dbname = "ExpenseAmount")
    public Double ExpenseAmount;
    @DBName(dbname = "ExpenseDate")
    public Date ExpenseDate;
    @DBName(dbname = "ExpenseStatus")
    public Integer ExpenseStatus;
    @DBName(dbname = "FK_ExpenseTypeID")
    public Integer FKExpenseTypeID;
    @DBName(dbname = "FK_EmployeeID")
    public Integer FK_EmployeeID;
    @DBName(dbname = "FK_AddedByID")
    public Integer FKAddedByID;
    @DBName(dbname = "FK_CanceledByID")
    public Integer FK_CanceledByID;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "DateApproved")
    public Date DateApproved;
    @DBName(dbname = "DateCancelled")
    public Date DateCancelled;
    @DBName(dbname = "DateRejected")
    public Date DateRejected;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;
    public String ExpenseTypeName;

    /**
     * Fills in the expense type name of every expense, for display.
     */
    public static ArrayList<Expense> adjustExpenseList(List<Expense> expenses) {
        ArrayList<Expense> result = new ArrayList<>();
        for (Expense expense : expenses) {
            ExpenseType type = expense.FKExpenseTypeID == null ? null : new ExpenseType().loadByPrimaryKey2(expense.FKExpenseTypeID);
            expense.ExpenseTypeName = type == null ? null : type.ExpenseTypeName;
            result.add(expense);
        }
        return result;
    }

    @Override
    public String getTableName() {
        return "Expense";
    }
}
