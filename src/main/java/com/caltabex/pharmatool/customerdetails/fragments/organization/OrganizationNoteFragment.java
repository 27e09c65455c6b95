/*
 * Shows an organization's notes in a list and lets the user add notes with an optional camera
 * photo, and view, edit or delete one note in a dialog. initialize loads the notes for the
 * organization whose id comes from the activity intent, fills each note's image and author name
 * from local files, builds an adapter, and initList binds it to lvNotes so a row click opens
 * showNoteEnhanced. dialogView is shared between addComment and onActivityResult so a captured
 * photo lands in the open add-note dialog. Each successful save or delete starts a sync-back, and
 * saves, deletes and the add dialog's OK all end by calling initialize to reload the list.
 */
package com.caltabex.pharmatool.customerdetails.fragments.organization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.OrganizationNote;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.DAL.OrganizationNoteDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SimpleSyncingActivity;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.customerdetails.fragments.doctor.DoctorDetailsCommentsFragment;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.util.ByteUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.ImageUtil;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.util.file.FileUtil;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class OrganizationNoteFragment extends DoctorDetailsCommentsFragment {

    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1024;
    /**
     * Set in onActivityCreated; toasts and the resource decode in initialize read it, so it must
     * be set before either runs.
     */
    private Context context;
    /**
     * Replaced with a fresh adapter on every initialize call.
     */
    private DynamicEntAdapter<OrganizationNote> adapter;
    /**
     * Static, so all instances of this fragment share one list; initialize replaces it, and
     * adjustNotesLists changes its entries in place.
     */
    private static ArrayList<OrganizationNote> records = new ArrayList<OrganizationNote>();
    /**
     * Holds the view of the most recently opened add-note dialog; the OK handler and
     * onActivityResult both read it, and it is not cleared when the dialog closes.
     */
    private View dialogView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the camera request with an OK result is handled here; the thumbnail arrives as the
        // "data" extra and goes into the open add-note dialog; after a re-creation dialogView is
        // null and the photo is dropped.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            if (dialogView != null) {
                ((ImageView) dialogView.findViewById(R.id.ivPreview)).setImageBitmap(imageBitmap);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets NoteImage and EmployeeName on every note in records in place and returns that same
     * list. The image comes from a file under the app's external files folder; when no such file
     * exists NoteImage is set to null.
     */
    private static ArrayList<OrganizationNote> adjustNotesLists(Bitmap bitmap) {

        for (OrganizationNote note : records) {

            // Placeholder so the local file lookup below finds nothing for notes without a photo
            String photoUrl = note.PhotoUrl == null ? "sdaaaaaaasa" : note.PhotoUrl;


            // The first two characters of the URL are dropped before appending, e.g. a PhotoUrl of
            // "abx.jpg" gives ".../files/x.jpg"; a URL shorter than two characters makes substring
            // throw.
            String path = Environment.getExternalStorageDirectory() + "/Android/data/com.caltabex.pharmatool/files/" + photoUrl.substring(2);

            File f = new File(path);
            if (f.exists())
            {
                // decodeFile returns null if the file exists but cannot be decoded.
                note.NoteImage = BitmapFactory.decodeFile(f.getAbsolutePath());
                note.EmployeeName = EmployeeDAL.getEmployeeName(note.FKEmployeeID);
            }
            else
            {
                note.EmployeeName = EmployeeDAL.getEmployeeName(note.FKEmployeeID);
                note.NoteImage = null;
            }


        }

        return records;
    }

    /**
     * Does nothing before the fragment has a view. The four header strings must match, in order,
     * the four field names given to the adapter in initialize.
     */
    private void initList() {
        if (getView() == null)
            return;

        DynamicEntListView lv = ((DynamicEntListView) getView().findViewById(R.id.lvNotes));
        lv.setAdapter(adapter, new Integer[]{
                R.string.Date,
                R.string.Note,
                R.string.noteImage,
                R.string.Employee
        });


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {

                // A click on position 0 opens nothing; only later positions open a note.
                if (position == 0)
                    return;

                showNoteEnhanced(((OrganizationNote) parent.getItemAtPosition(
                        position)), position);

            }
        });

    }

    /**
     * Shows one note with its author, date, editable text and photo. Edit and delete are allowed
     * only when the note's FKEmployeeID equals the current system user's employee id; otherwise a
     * noAccess toast appears and nothing changes.
     */
    private void showNoteEnhanced(final OrganizationNote vw_DoctorNote, final int position) {
        View vw = LayoutInflater.from(getActivity()).inflate(R.layout.fullimage, null);

        final Dialog fullImage = new Dialog(getActivity());

        // Android requires window features to be requested before setContentView, or it throws.
        fullImage.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullImage.setContentView(vw);

        ((TextView) vw.findViewById(R.id.addedByText)).setText(EmployeeDAL.getEmployeeName(vw_DoctorNote.FKEmployeeID));
        ((TextView) vw.findViewById(R.id.addedOn)).setText(DateUtil.formatUIDateFull(vw_DoctorNote.DateAdded));

        vw.findViewById(R.id.EditBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String str = ((EditText) vw.findViewById(R.id.tvNote)).getText().toString();

                if (vw_DoctorNote.FKEmployeeID.equals(SystemUserDAL.getEmployeeID())) {

                    // Unchanged text only shows a toast and leaves the dialog open.
                    if (str.equals(vw_DoctorNote.Note))
                        Toast.makeText(getActivity(), R.string.no_changes_to_save, Toast.LENGTH_SHORT).show();
                    else {

                        // The in-memory note is changed before saving; if the save fails, the
                        // initialize call below reloads from storage and the list drops the edit.
                        vw_DoctorNote.Note = str;

                        if (vw_DoctorNote.save()) {
                            Toast.makeText(context, "Note Saved", Toast.LENGTH_SHORT).show();
                            syncBackOrganizationNote((SimpleSyncingActivity) getActivity());
                        } else {
                            Toast.makeText(context, "Note Not Saved", Toast.LENGTH_SHORT).show();
                        }

                        fullImage.dismiss();

                        initialize();
                    }


                } else {
                    Toast.makeText(getActivity(), R.string.noAccess, Toast.LENGTH_SHORT).show();
                }

            }
        });

        ((TextView) vw.findViewById(R.id.tvNote)).setText(vw_DoctorNote.Note);

        // The parent fragment's initDisplay receives the dialog before it is shown.
        initDisplay(getActivity(), fullImage);

        vw.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                fullImage.dismiss();
            }
        });

        vw.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The user must confirm first; the ownership check happens only after "Yes".
                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity())
                        .setTitle("Delete Note")
                        .setNegativeButton("No", (dialog, which) -> {
                            if (dialog != null)
                                dialog.dismiss();
                        });

                ab.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (vw_DoctorNote.FKEmployeeID.equals(SystemUserDAL.getEmployeeID())) {

                            // On success the dialog closes, the list reloads and a sync-back
                            // starts; on failure the dialog stays open.
                            if (OrganizationNoteDAL.deleteNote(vw_DoctorNote.OrganizationNoteID)) {
                                fullImage.dismiss();
                                initialize();
                                Toast.makeText(getActivity(), R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                                syncBackOrganizationNote((SimpleSyncingActivity) getActivity());
                            } else {
                                Toast.makeText(getActivity(), R.string.deletefailed, Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(getActivity(), R.string.noAccess, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                ab.setMessage(R.string.deleteNote);
                ab.create();
                ab.show();

            }
        });

        // The image is set after show; the dialog's views can still be updated once it is visible.
        fullImage.show();

        // A note with a PhotoUrl gets its bitmap through UploadUtil.getBitmap; a note without one
        // shows the cancelled drawable and the NoImageText label.
        if (vw_DoctorNote.PhotoUrl != null) {

            BitmapDrawable drawable = new BitmapDrawable(getResources(), UploadUtil.getBitmap(vw_DoctorNote.PhotoUrl));
            ((ImageView) vw.findViewById(R.id.image_full)).setImageDrawable(drawable);

            vw.findViewById(R.id.image_full).setVisibility(View.VISIBLE);
            vw.findViewById(R.id.NoImageText).setVisibility(View.GONE);
        } else {
            ((ImageView) vw.findViewById(R.id.image_full)).setImageResource(R.drawable.cancelled);
            vw.findViewById(R.id.NoImageText).setVisibility(View.VISIBLE);
        }


    }


    /**
     * Reloads from storage on every call, so it runs after each save or delete. The adapter shows
     * DateAdded, Note, NoteImage and EmployeeName with width weights 1, 3, 1 and 1.
     */
    @Override
    public void initialize() {
        final OrganizationNote wc = new OrganizationNote();
        records = wc.loadByQuery("FK_OrganizationID = ?", new Object[]{getOrganization().OrganizationID});

        // Uses this.context, so it needs onActivityCreated to have run first.
        records = OrganizationNoteFragment.adjustNotesLists(BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_logo));

        Log.i("records", "" + records.size());
        adapter = new DynamicEntAdapter<>(records, R.layout.list_item_1_col, new String[]{
                "DateAdded",
                "Note",
                "NoteImage",
                "EmployeeName"
        }, getActivity(), new Double[]{1d, 3d, 1d, 1d});


        initList();

        // The adapter is built even without a view; only the binding and visibility steps need
        // one.
        if (getView() == null) return;

        // An empty list shows the no-comments text and hides lvNotes; any note reverses both.
        getView().findViewById(R.id.doctorDetailsNoCommentsTextView)
                .setVisibility(adapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.lvNotes).setVisibility(adapter.getCount() <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Each OK creates a new note with a random UUID, the organization from the intent, the
     * employee id parsed from Globals.currentEmployeeId (a non-numeric value throws
     * NumberFormatException) and the current time.
     */
    private void addComment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Note");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        dialogView = inflater.inflate(R.layout.dialog_add_note, null);
        builder.setView(dialogView);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String str = ((EditText) dialogView.findViewById(R.id.etNote)).getText().toString();

                Log.i("str", str);
                final OrganizationNote wc = new OrganizationNote();
                wc.OrganizationNoteID = UUID.randomUUID().toString();
                wc.Note = str;

                wc.FKOrganizationID = getOrganization().OrganizationID;
                wc.FKEmployeeID = Integer.parseInt(Globals.currentEmployeeId);
                wc.DateAdded = new Date();
                // The note is saved further below, only when it has text or a photo.

                byte[] img = ImageUtil.getPhoto(dialogView.findViewById(R.id.ivPreview));
                Log.i("img", "" + img);
                // The photo bytes are written to a file in the upload folder, copied locally under
                // "OrganizationNote" and the note id, and turned into a server path (PhotoUrl) and
                // a download URL (PathUrl). Photo is then cleared so the bytes are not saved with
                // the note, and PathUrl is queued with FileDownloadManagmentDAL.
                if (img != null) {
                    wc.Photo = ByteUtil.toObjects(img);

                    File imgFile = FileUtil.createFile(UploadUtil.uploadFolderPath, ByteUtil.toPrimitives(wc.Photo), false);
                    File f2 = UploadUtil.saveDoctorNotesFileLocally("OrganizationNote", wc.OrganizationNoteID, imgFile);
                    wc.PhotoUrl = UploadUtil.getFileServerPath(f2.getPath());
                    wc.PathUrl = UploadUtil.buildDownloadableUrl(wc.PhotoUrl);
                    wc.Photo = null;

                    FileDownloadManagmentDAL.insertUplaodFile(wc.PathUrl);
                }
                // getText().toString() does not return null, so the note is saved when it has text
                // or a photo; with neither, only a toast appears.
                if ((str != null && !str.equals("")) || (img != null)) {
                    boolean success2 = wc.save();
                    if (success2) {
                        Toast.makeText(context, "Note Saved", Toast.LENGTH_SHORT).show();
                        syncBackOrganizationNote((SimpleSyncingActivity) getActivity());
                    } else {
                        Toast.makeText(context, "Note Not Saved", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(context, "Nothing to save", Toast.LENGTH_SHORT).show();
                // Runs in every case, including when nothing was saved.
                initialize();
            }
        });
        // A null listener here; onShow swaps in the real one.
        builder.setNeutralButton("Take photo", null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // Overridden after showing so the dialog stays open while taking a photo
                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dispatchTakePictureIntent();
                    }
                });
            }
        });
        dialog.show();

    }

    /**
     * Starts a sync-back of organization notes through RequestHandler, passing false as its first
     * argument.
     */
    public void syncBackOrganizationNote(SyncingActivity activity) {

        RequestHandler.syncBack(false, activity, RequestHandler.OrganizationNote);
    }

    /**
     * Looks the organization up again on each call from the intent's OrganizationID extra, using
     * -1 when the extra is missing.
     */
    private Organization getOrganization() {
        return OrganizationDAL.getOrganizationByOrganizationID(getActivity().getIntent().getIntExtra("OrganizationID", -1));
    }

    /**
     * Binds a three-column note list to lvOrgNotes by loading the notes straight from storage. The
     * tvNoNotes text shows when there are none, and an adapter is set only when at least one note
     * exists.
     */
    private void initListView() {
        if (getView() == null)
            return;

        DynamicEntListView lv = ((DynamicEntListView) getView().findViewById(R.id.lvOrgNotes));
        String[] showCol = {"DateAdded", "Note", "EmployeeName"};
        Integer[] namesCol = {R.string.DateAdded, R.string.Notes, R.string.Employee};

        SmartList notes = new OrganizationNote().loadByQuery("FK_OrganizationID = ?", new Object[]{getOrganization().OrganizationID});
        getView().findViewById(R.id.tvNoNotes)
                .setVisibility(notes.size() <= 0 ? View.VISIBLE : View.GONE);
        if (notes.size() > 0)
            lv.setAdapter(new DynamicEntAdapter(notes, R.layout.list_item_1_col, showCol, getActivity(), new Double[]{1d, 2d}),
                    namesCol);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // Assigned before the parent's onActivityCreated runs, so it is already set for anything
        // that runs during that call.
        this.context = getActivity();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The add-comment item opens the add dialog and consumes the event; any other item goes to
        // the parent.
        if (item.getItemId() == R.id.itemAddComment) {
            addComment();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Makes the add-comment item visible whatever the parent's setup left.
        menu.findItem(R.id.itemAddComment).setVisible(true);
    }

    /**
     * Builds a text-only note the same way as the add dialog's OK handler, shows a toast for the
     * save result and refreshes through initListView rather than initialize.
     */
    private void saveNote(String noteText) {
        final OrganizationNote wc = new OrganizationNote();
        wc.OrganizationNoteID = UUID.randomUUID().toString();
        wc.Note = noteText;
        wc.FKOrganizationID = getOrganization().OrganizationID;
        wc.FKEmployeeID = Integer.parseInt(Globals.currentEmployeeId);
        wc.DateAdded = new Date();
        wc.save();

        boolean success = wc.save();
        Toast.makeText(context, success ? R.string.note_saved : R.string.note_not_saved, Toast.LENGTH_SHORT).show();


        initListView();
    }
}
