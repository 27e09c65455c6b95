/*
 * Process-wide static holders for the signed-in session (credentials, user, company, language and
 * employee identifiers), read and written directly by other classes. Also holds shared constants
 * such as the expense image directory and a dd-MM-yyyy US-locale date format.
 */
package com.caltabex.pharmatool.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Globals {
    public static final String ExpenseImagesDirectory = Environment.getExternalStorageDirectory().getPath() + "/Images/";
    public static final SimpleDateFormat shortDateOnlyFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    public static final String Doctor = "Doctor";
    static final int MEGABYTE = 1024 * 1024;
    public static String encodedPassword = "";
    public static String plainPassword = "";
    public static String userName = "";
    public static String companyCode = "";
    public static int language = 0;
    public static String userID = "";
    public static String currentEmployeeId = "";

    public static String EmployeeName = "";
    public static String EmployeeId = "";




}
