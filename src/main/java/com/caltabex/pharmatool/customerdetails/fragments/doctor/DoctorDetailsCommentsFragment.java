/*
 * Lists a doctor's notes, lets the user add a note with an optional camera photo, and opens a note
 * to edit or delete it. initialize loads the notes into the static records list and adds each
 * note's author name and any locally stored image through adjustNotesList. It then builds the
 * adapter, and initList binds it to the list with a tap handler that opens showNoteEnhanced. The
 * add dialog keeps its view in dialogView so the camera result in onActivityResult can fill its
 * preview. Each successful save or delete calls syncBackDoctorNote.
 */
package com.caltabex.pharmatool.customerdetails.fragments.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.DAL.DoctorNoteDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorNote;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_DoctorNote;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SimpleSyncingActivity;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.business.DoctorDetailsCallBusiness;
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

public class DoctorDetailsCommentsFragment extends DoctorDetailsFragment{

    public DoctorDetailsCommentsFragment() {
        super();
    }

    public DoctorDetailsCommentsFragment(Doctor doctor) {
        super(doctor);
    }

    private Context context;
    /**
     * Static, so the list is shared by every instance of this fragment and can be read by the
     * static adjustNotesList. It is replaced each time initialize runs.
     */
    private static ArrayList<DoctorNote> records = new ArrayList<DoctorNote>();
    /**
     * Request code that onActivityResult uses to tell the camera result apart from other results,
     * which go to the superclass.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1024;
    private DynamicEntAdapter<VW_DoctorNote> adapter;
    /**
     * Kept as a field so a photo that arrives in onActivityResult after the camera app closes can
     * be put into the still-open add dialog.
     */
    private View dialogView;


    /**
     * Builds the add-note dialog with three buttons: Ok saves, Take photo opens the camera and
     * Cancel closes.
     */
    private void addComment() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Add Note");
        dialogView =  LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_note,null);
        builder.setView(dialogView);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String str = ((EditText) dialogView.findViewById(R.id.etNote)).getText().toString();
                Log.i("str",str);
                DoctorNote newNote = new DoctorNote();
                newNote.DoctorNoteID=UUID.randomUUID().toString();
                newNote.Note=str;
                newNote.FKDoctorID=doctor.DoctorID;
                // Requires Globals.currentEmployeeId to hold an integer string; onCreateView tries
                // to fill it when it is empty. Otherwise parseInt throws and nothing is saved.
                newNote.FKEmployeeID=Integer.parseInt(Globals.currentEmployeeId);
                newNote.DateAdded=new Date();
                // The photo is read back from the preview ImageView; the check below treats null
                // as no photo.
                byte[] data =ImageUtil.getPhoto(dialogView.findViewById(R.id.ivPreview));
                Log.i("img",data+"");
                if( data != null ){
                    newNote.Photo=ByteUtil.toObjects(data);

                    // The boxed bytes are unboxed again and written to a file in the upload
                    // folder. That file is then stored under DoctorNotes with the note ID, and the
                    // note keeps a server path and a downloadable URL. Photo is cleared after
                    // this, so the note carries only the URLs.
                    File f = FileUtil.createFile(UploadUtil.uploadFolderPath, ByteUtil.toPrimitives(newNote.Photo),false);

                    newNote.PhotoUrl = UploadUtil.getFileServerPath( UploadUtil.saveDoctorNotesFileLocally("DoctorNotes",newNote.DoctorNoteID,f).getPath());
                    newNote.PathUrl = UploadUtil.buildDownloadableUrl( newNote.PhotoUrl );

                    newNote.Photo=null;
                    FileDownloadManagmentDAL.insertUplaodFile(newNote.PathUrl);


                }
                // A note with empty text and no photo is not saved. Either text or a photo alone
                // is enough.
                if((newNote.Note == null || newNote.Note.equals("")) && data == null){
                    Toast.makeText(context, "Nothing to save", Toast.LENGTH_SHORT).show();
                }else{
                    boolean Saved = newNote.save();
                    if(Saved){
                        Toast.makeText(context, "Note Saved", Toast.LENGTH_SHORT).show();
                        // The cast requires the hosting activity to be a SimpleSyncingActivity;
                        // any other host throws ClassCastException here.
                        syncBackDoctorNote((SimpleSyncingActivity)getActivity());
                    }else{
                        Toast.makeText(context, "Note Not Saved", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs whether or not the save succeeded, so the list always reloads after Ok.
                initialize();
            }
        });
        // The listener is left null here and set in onShow, so tapping Take photo does not dismiss
        // the dialog. Builder-set buttons close the dialog when tapped.
        builder.setNeutralButton("Take photo", null);
        builder.setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button3 = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL);
                button3.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dispatchTakePictureIntent();
                    }
                });
            }
        });
        dialog.show();
    }

    public void dispatchTakePictureIntent(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing happens and the dialog stays as it was.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Walks the static records in place and returns the same list. For every note it sets
     * EmployeeName, and it sets NoteImage only when the photo file exists at the local path;
     * otherwise NoteImage is null.
     */
    public static ArrayList<DoctorNote> adjustNotesList(Bitmap defaultImage){
        File img = null;
        String path = "";
        for (DoctorNote doct_note : records){
            // A null PhotoUrl is replaced locally so that substring(2) below does not throw; the path
            // built from it is not expected to exist.
            String photoUrl = doct_note.PhotoUrl;
            if (photoUrl==null){
                photoUrl = "sdaaaaaaasa";
            }
            // Drops the first two characters of PhotoUrl. For example, "./DoctorNotes/n.jpg" gives
            // ".../Android/data/com.caltabex.pharmatool/files/DoctorNotes/n.jpg". A PhotoUrl
            // shorter than two characters makes substring throw.
            path = Environment.getExternalStorageDirectory()+"/Android/data/com.caltabex.pharmatool/files/"+photoUrl.substring(2);
            img = new File(path);

            if(img.exists()){
                doct_note.NoteImage = BitmapFactory.decodeFile(img.getAbsolutePath());
                doct_note.EmployeeName = EmployeeDAL.getEmployeeName(doct_note.FKEmployeeID);
            }else{
                doct_note.EmployeeName = EmployeeDAL.getEmployeeName(doct_note.FKEmployeeID);
                doct_note.NoteImage =  null;
            }
        }
        return records;
    }

    public void initialize(){
        // The static field has to be assigned before adjustNotesList, because that method reads
        // records rather than taking the list as a parameter.
        records = DoctorDetailsCallBusiness.getDoctorDetailsCommentData(doctor.DoctorID);
        // context must already be set, which onActivityCreated does before its first call here.
        records = adjustNotesList(BitmapFactory.decodeResource(context.getResources(),R.drawable.default_logo));
        Log.i("records", "" + records.size());
        // Four columns weighted 1, 3, 1 and 1 out of 6, so the note text gets half the row width.
        adapter = new DynamicEntAdapter(records, R.layout.list_item_1_col, new String[] { "DateAdded", "Note", "NoteImage" ,"EmployeeName"}, getActivity() ,new Double[] {  1.0, 3.0, 1.0, 1.0 });
        // initList returns on its own when there is no view, and the visibility switch below does
        // the same.
        initList();
        if(getView() == null ) return;
        // Exactly one of the empty-state text and the list is visible: the list when the adapter
        // has at least one row, the text otherwise.
        getView().findViewById(R.id.doctorDetailsNoCommentsTextView).setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.lvNotes).setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);

    }
    public void syncBackDoctorNote(SyncingActivity syncingActivity)
    {
        RequestHandler.syncBack(false,syncingActivity, RequestHandler.DoctorNotesTable);
    }

    private void initList(){
        if(getView() == null) return;
        final DynamicEntListView lvNotes = (DynamicEntListView)getView().findViewById(R.id.lvNotes);

        // The four headings line up with the four field names given to the adapter in initialize.
        lvNotes.setAdapter(adapter, new Integer[]{R.string.Date,R.string.Note,R.string.noteImage,R.string.Employee});
        lvNotes.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on position 0 are ignored, so only later rows open the note dialog.
                if(position == 0) return;

                showNoteEnhanced((DoctorNote)parent.getItemAtPosition(position),position);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before initialize, which uses context for resources and toasts.
        context = getActivity();

        initialize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            Bundle extras = data.getExtras();
            // Without an output file, the camera app returns a small preview bitmap in the "data"
            // extra. It is shown only if the add dialog's view exists.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            if (dialogView != null) {
                ((ImageView) dialogView.findViewById(R.id.ivPreview)).setImageBitmap(imageBitmap);
            }

        }else{
            super.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only makes the add-comment item visible; this fragment does not inflate the menu.
        MenuItem item = menu.findItem(R.id.itemAddComment);

        item.setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Fills the global employee ID from the current system user when it is empty, so
        // addComment can parse it. If no user is found it stays empty.
        if(Globals.currentEmployeeId.equals(""))
        {
            SystemUser sUSer= EmployeeDAL.getCurrentUserID();
            if(sUSer!=null)
                Globals.currentEmployeeId= String.valueOf(sUSer.FKEmployeeID);
        }
        return inflater.inflate(R.layout.doctordetailscommentsfragment, container, false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.itemAddComment:
                addComment();
                break;

        }
        // Returns false even when the add item was handled.
        return false;
    }

    /**
     * Sizes the dialog to 60% of the screen width and 90% of its height. For example, 1280 by 800
     * gives 768 by 720. It has no effect if the dialog has no window.
     */
    public void initDisplay(Context context, Dialog d)
    {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        if(d.getWindow() == null) return;
        d.getWindow().setLayout((int)(width * 0.60d), (int)(height * 0.90d));
    }

    /**
     * Opens a full-size dialog showing the author, the date, editable note text and the photo.
     * Edit and Delete take effect only when the note's employee matches the current employee.
     */
    private void showNoteEnhanced(final DoctorNote note, int position){

        BitmapDrawable d = null;
        View addImgR = LayoutInflater.from(getActivity()).inflate(R.layout.fullimage,null);


        final Dialog DialogC = new Dialog(getActivity());
        DialogC.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogC.setContentView(addImgR);

        TextView addby = (TextView) addImgR.findViewById(R.id.addedByText);
        addby.setText(EmployeeDAL.getEmployeeName(note.FKEmployeeID));
        TextView addon = (TextView) addImgR.findViewById(R.id.addedOn);
        addon.setText(DateUtil.formatUIDateFull(note.DateAdded));

        addImgR.findViewById(R.id.EditBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note_content = ((EditText) addImgR.findViewById(R.id.tvNote)).getText().toString();
                // Only the employee who wrote the note may save a change; anyone else gets the
                // no-access message.
                if(note.FKEmployeeID.equals(SystemUserDAL.getEmployeeID())) {
                    // Unchanged text is not saved and the dialog stays open.
                    if (note_content.equals(note.Note)) {
                        Toast.makeText(getActivity(), R.string.no_changes_to_save, Toast.LENGTH_SHORT).show();
                    } else {
                        note.Note = note_content;
                        boolean Saved = note.save();
                        if (Saved) {
                            Toast.makeText(context, "Note Saved", Toast.LENGTH_SHORT).show();
                            syncBackDoctorNote((SimpleSyncingActivity)getActivity());
                        } else {
                            Toast.makeText(context, "Note Not Saved", Toast.LENGTH_SHORT).show();
                        }
                        // The dialog closes and the list reloads whether or not the save
                        // succeeded.
                        DialogC.dismiss();
                        initialize();
                    }
                }else{
                    Toast.makeText(getActivity(), R.string.noAccess, Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((EditText)addImgR.findViewById(R.id.tvNote)).setText(note.Note);
        initDisplay(getActivity(),DialogC);
        addImgR.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogC.dismiss();
            }
        });

        addImgR.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setTitle("Delete Note")
                        .setNegativeButton("No", (dialog, which) -> {
                            if (dialog!=null){
                                dialog.dismiss();
                            }
                        }
                );
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                     // The same ownership rule applies to delete. The confirmation has already
                     // been dismissed, but the detail dialog stays open unless the delete
                     // succeeds.
                     if(note.FKEmployeeID.equals(SystemUserDAL.getEmployeeID())) {
                        // On success the detail dialog closes, the list reloads and the deletion
                        // is synced. On failure the list and dialog are left as they are.
                        if (DoctorNoteDAL.deleteNote(note.DoctorNoteID)) {
                            DialogC.dismiss();
                            initialize();
                            Toast.makeText(getActivity(),R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
                            syncBackDoctorNote((SimpleSyncingActivity)getActivity());
                        } else {
                            Toast.makeText(getActivity(),R.string.deletefailed, Toast.LENGTH_SHORT).show();
                        }
                        }else {
                       Toast.makeText(getActivity(),R.string.noAccess, Toast.LENGTH_SHORT).show();
                    }
                    }
                });
                builder.setMessage(R.string.deleteNote);
                builder.create();
                builder.show();
            }
        });
        DialogC.show();


        // The photo is loaded through UploadUtil from PhotoUrl. Notes without a PhotoUrl show the
        // cancelled drawable and the no-image text instead.
        if( note.PhotoUrl != null ) {
            d =  new BitmapDrawable(this.getResources(), UploadUtil.getBitmap(note.PhotoUrl));
            ((ImageView)addImgR.findViewById(R.id.image_full)).setImageDrawable(d);
            addImgR.findViewById(R.id.image_full).setVisibility(View.VISIBLE);
            addImgR.findViewById(R.id.NoImageText).setVisibility(View.GONE);
        }else{
            ((ImageView)addImgR.findViewById(R.id.image_full)).setImageResource(R.drawable.cancelled);
            addImgR.findViewById(R.id.NoImageText).setVisibility(View.VISIBLE);
        }



    }

}
