package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.ExpenseType;

import java.util.ArrayList;

public class ExpenseTypeDAL {

    /**
     * The type's name.
     */
    public static String getExpenseTypeByID(String expenseTypeID) {
        ExpenseType type = new ExpenseType().loadByPrimaryKey2(expenseTypeID);
        return type.ExpenseTypeName;
    }

    /**
     * Every expense type, sorted by name.
     */
    public static ArrayList<ExpenseType> getAllExpenseTypes() {
        return new ExpenseType().loadAll("ExpenseTypeName COLLATE NOCASE");
    }
}
