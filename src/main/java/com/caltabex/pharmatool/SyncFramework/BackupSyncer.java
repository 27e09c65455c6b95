package com.caltabex.pharmatool.SyncFramework;

import com.caltabex.pharmatool.db.BackupDBAdapter;
import com.caltabex.pharmatool.db.DBAdapter;

/**
 * Syncs back the rows left in the backup of an outdated database, the same way BackSyncer does
 * for the live one. With no backup file there is nothing to send.
 */
class BackupSyncer extends BackSyncer {

    public BackupSyncer(SyncTask syncTask) {
        super(syncTask);
    }

    @Override
    DBAdapter getDBAdapterInstance() {
        return BackupDBAdapter.getInstance();
    }

    private boolean hasBackup() {
        BackupDBAdapter backup = BackupDBAdapter.getInstance();
        return backup != null && backup.exists();
    }

    @Override
    boolean syncBackwardDeletion(String[] tables) {
        return !hasBackup() || super.syncBackwardDeletion(tables);
    }

    @Override
    boolean syncBackward(String[] tables) {
        return !hasBackup() || super.syncBackward(tables);
    }
}
