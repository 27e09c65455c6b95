package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.OrganizationNote;

public class OrganizationNoteDAL {

    /**
     * Deletes the note (a note not yet synced is removed, any other is marked deleted for the next
     * sync back). Returns false when no note has this ID.
     */
    public static boolean deleteNote(String organizationNoteID) {
        OrganizationNote note = new OrganizationNote().loadByPrimaryKey2(organizationNoteID);
        if (note == null)
            return false;
        note.Delete();
        return true;
    }
}
