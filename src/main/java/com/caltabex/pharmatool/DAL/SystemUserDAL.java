/*
 * Reads the locally stored SystemUser row to supply the URL, name and IDs, caching the employee
 * and user IDs as strings in Globals so later calls skip the query. Passwords are compared and
 * stored as a SHA-256 hex digest of the password combined with the user's lower-cased PasswordKey.
 * Verifying and changing the password both look up the user by Globals.currentEmployeeId, and the
 * update methods write raw SQL and then close the database.
 */
package com.caltabex.pharmatool.DAL;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.Globals;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemUserDAL {

    /**
     * Uses the first SystemUser row.
     */
    public static String getSystemUserUrl() {
        SystemUser systemUser = (SystemUser) new SystemUser().loadAll().first();
        return systemUser.PathUrl;
    }

    public static Integer getEmployeeID() {
        // A null or empty cached ID triggers a lookup; if no user row exists, the failure is
        // reported to Crashlytics and null is returned without caching anything.
        if (Globals.EmployeeId == null || Globals.EmployeeId.isEmpty()) {
            SystemUser systemUser = (SystemUser) new SystemUser().loadAll().first();
            if (systemUser == null) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("ErrorInGetUser"));
                FirebaseCrashlytics.getInstance().log("LoggingfromgetEmployeeID");
                return null;
            } else
                Globals.EmployeeId = systemUser.FKEmployeeID.toString();
        }

        if (Globals.EmployeeId != null)
            return Integer.valueOf(Globals.EmployeeId);
        else
            return null;
    }

    private static String getPwdKey() {
        // The key is fetched by Globals.userName and lower-cased, so the hash does not depend on
        // the letter case of the stored key.
        SystemUser systemUser = (SystemUser) new SystemUser().loadByQuery("username = ?", new String[]{Globals.userName}).first();
        if (systemUser != null && systemUser.PasswordKey != null)
            return systemUser.PasswordKey.toLowerCase();

        return null;
    }

    public static SystemUser getSystemUserByEmployeeId(Integer employeeID) {
        return (SystemUser) new SystemUser().loadByQuery("FK_EmployeeID = ?", new Object[]{employeeID}).first();
    }

    public static String getSystemUserFullName() {
        try {
            // Any exception, including a missing user row, yields an empty name.
            SystemUser systemUser = (SystemUser) new SystemUser().loadAll().first();
            return systemUser.FullName;
        } catch (Exception e) {
            return "";
        }

    }

    public static Integer getSystemUserID() {
        // Same caching scheme as getEmployeeID, applied to UserID and Globals.userID.
        if (Globals.userID == null || Globals.userID.isEmpty()) {
            SystemUser systemUser = (SystemUser) new SystemUser().loadAll().first();
            if (systemUser == null) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("ErrorInGetUser"));
                FirebaseCrashlytics.getInstance().log("ErrorInGetUser");
                return null;
            } else
                Globals.userID = systemUser.UserID.toString();
        }

        if (Globals.userID != null)
            return Integer.valueOf(Globals.userID);
        else
            return null;

    }

    public static String Hash(String password) {
        StringBuilder sb = new StringBuilder();
        String pwdKey = getPwdKey();
        if (pwdKey == null)
            pwdKey = "";
        // The hashed text is the password, the key and the literal 1000 joined by dots: password
        // "abc" with key "k9" gives "abc.k9.1000", and with no key it gives "abc..1000".
        String data = String.format("%s.%s.1000", password, pwdKey);
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");


            md.update(data.getBytes());

            byte byteData[] = md.digest();

            //convert the bytes to hex format
            for (int i = 0; i < byteData.length; i++) {
                // Adding 0x100 before formatting and dropping the first digit keeps leading zeros:
                // byte 0x0a becomes "10a" and then "0a", so the 32-byte digest always yields 64
                // hex characters.
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // If SHA-256 is unavailable, the result is an empty string.
        return sb.toString();
    }

    public static boolean isCorrectPwd(String enteredPwd) {
        // Integer.parseInt throws if currentEmployeeId is empty or not numeric.
        SystemUser systemUser = getSystemUserByEmployeeId(Integer.parseInt(Globals.currentEmployeeId));
        return isCorrectPwd(systemUser, enteredPwd);
    }

    private static boolean isCorrectPwd(SystemUser user, String enteredPwd) {
        String hash = Hash(enteredPwd);
        // Exact, case-sensitive string match against the stored hash.
        if (hash.compareTo(user.Password) == 0)
            return true;
        return false;
    }

    public static void updatePwd(String newPassword) {
        SystemUser systemUser = getSystemUserByEmployeeId(Integer.parseInt(Globals.currentEmployeeId));
        updatePwd(newPassword, systemUser);
    }

    private static void updatePwd(String newPassword, SystemUser user) {
        // The key used is the one current for Globals.userName at the time of hashing.
        user.Password = Hash(newPassword);
        user.save();
    }

    public static void UpdateSystemUser(SystemUser systemUser) {
        // Only FullName and Email change, bound as parameters, and ROW_STATE is set to 2 in the
        // same statement.
        String query = "UPDATE SystemUser SET FullName = ? , " +
                "Email = ? ," +
                "ROW_STATE = 2 WHERE  UserID = " + systemUser.UserID;
        DBAdapter.getDatabaseForWrite().execSQL(query, new Object[]{systemUser.FullName, systemUser.Email});
        DBAdapter.getInstance().close();
    }

    public static void removeAvatar(SystemUser systemUser) {
        // Clears the path and profile photo URLs together, also setting ROW_STATE to 2.
        String query = "UPDATE SystemUser SET PathUrl = null , " +
                "ProfilePhotoUrl = null ," +
                "ROW_STATE = 2 WHERE  UserID = " + systemUser.UserID;
        DBAdapter.getDatabaseForWrite().execSQL(query);
        DBAdapter.getInstance().close();
    }
}
