package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.DoctorNote;

public class DoctorNoteDAL {

    /**
     * Deletes the note (a note not yet synced is removed, any other is marked deleted for the next
     * sync back). Returns false when no note has this ID.
     */
    public static boolean deleteNote(String doctorNoteID) {
        DoctorNote note = new DoctorNote().loadByPrimaryKey2(doctorNoteID);
        if (note == null)
            return false;
        note.Delete();
        return true;
    }
}
