package com.caltabex.pharmatool.db;

import android.database.sqlite.SQLiteException;

/**
 * Thrown from DBAdapter.onUpgrade when the stored file is older than the app's schema version;
 * the open path catches it and rebuilds the database.
 */
public class SQLiteUpgradeRequiredException extends SQLiteException {

    public SQLiteUpgradeRequiredException() {
        super("Database upgrade required");
    }
}
