package com.caltabex.pharmatool.DAL.Objects;

/**
 * The login of the last user, kept as JSON (Gson) in the "UserSession" preference so the next start
 * can sign in again and reach the same server.
 */
public class UserSession {

    private String syncUrl;
    private String userName;
    private String companyName;
    private String password;
    private transient String passwordPlain;
    private boolean loggedIn;
    private boolean syncedSuccessful;

    public UserSession(String syncUrl, String userName, String companyName, String password, boolean loggedIn) {
        this.syncUrl = syncUrl;
        this.userName = userName;
        this.companyName = companyName;
        this.password = password;
        this.loggedIn = loggedIn;
    }

    public String getSyncUrl() {
        return syncUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getCompanyName() {
        return companyName;
    }

    // The Base64-encoded password sent to the server.
    public String getPassword() {
        return password;
    }

    public String getPasswordPlain() {
        return passwordPlain;
    }

    public void setPasswordPlain(String passwordPlain) {
        this.passwordPlain = passwordPlain;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isSyncedSuccessful() {
        return syncedSuccessful;
    }

    public void setSyncedSuccessful(boolean syncedSuccessful) {
        this.syncedSuccessful = syncedSuccessful;
    }
}
