package com.caltabex.pharmatool.db;

import android.database.sqlite.SQLiteException;

/**
 * Thrown from DBAdapter.onDowngrade when the stored file is newer than the app's schema version;
 * the open path catches it and rebuilds the database.
 */
public class SQLiteDowngradeFailedException extends SQLiteException {

    public SQLiteDowngradeFailedException() {
        super("Database downgrade failed");
    }
}
