/*
 * Shows the current employee's leaves, or non-leave activities when isLeaveType is false, as a
 * filtered list, and opens dialogs to add or edit entries. Two date buttons and four spinners
 * (type, status, start shift, end shift) each write one filter field and then call refreshList.
 * refreshList passes every filter with Globals.currentEmployeeId to EmployeeLeaveDAL and rebuilds
 * the list. The add dialog is kept in dialog and in onActivityResult_attachmentsController, so
 * photo and attachment results that come back to this fragment are compressed or forwarded to it.
 * One static activity reference is shared by all instances.
 */
package com.caltabex.pharmatool.account.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.Controllers.AttachmentsController.AttchmentsControllerGridviewAdapter;
import com.caltabex.pharmatool.DAL.EmployeeLeaveDAL;
import com.caltabex.pharmatool.DAL.LeaveTypeDAL;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.LeaveType;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeLeave;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.dialogActivities.AddEditNFADialog;
import com.caltabex.pharmatool.dialogActivities.EditSubmittedNFADialog;
import com.caltabex.pharmatool.interfaces.PhotoAddedHandler;
import com.caltabex.pharmatool.interfaces.onActivityResult_AttachmentsController;
import com.caltabex.pharmatool.objects.Couple;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.ImageUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements AddEditNFADialog.AddDone so the dialogs it opens can call back into AddPhoto and
 * refresh.
 */
public class NonFieldFragment extends Fragment implements AddEditNFADialog.AddDone {

    /**
     * Replaced on every initList call, so it always refers to the list inside the current view.
     */
    public DynamicEntListView EmployeeLeavesMenuListView = null;
    /**
     * Static, so every instance shares it; the two-argument constructor and getInstance both
     * overwrite it, and the last write wins.
     */
    public static Activity myaccountAcctivity;
    /**
     * Selects leaves or activities throughout: the type spinner's source, the fifth column header,
     * the visible menu item, the empty-list text and the query flag. The no-argument constructor
     * leaves it true.
     */
    public boolean isLeaveType = true;
    private Button pickEndDate;
    private Button pickStartDate;
    private Spinner LeaveTypeSpinner;
    private Spinner StatusSpinner;
    /**
     * null means no type filter; it is set from the type spinner through
     * LeaveTypeDAL.getLeaveTypeByID.
     */
    private LeaveType chosenLeaveType;
    /**
     * "-1" means all statuses; otherwise it holds the ID of the chosen status spinner entry.
     */
    private String chosenStatusID;
    /**
     * Holds DateUtil.formatDBDate output, or the literal "null" after initFields or Clear.
     */
    private String chosenStartDate;
    private String chosenEndDate;
    private Spinner startShift;
    private Spinner endShift;
    /**
     * null means no shift filter, which is what the spinners' "-1" entries select.
     */
    private Shift choosenStartShift;
    private Shift choosenEndShift;
    /**
     * StartYear and EndYear also act as flags: Clear sets them to 0, which makes the matching
     * OnDateSetListener ignore a later date set until the picker is opened again.
     */
    private int StartDay;
    private int StartMonth;
    private int StartYear;
    private int EndDay;
    private int EndMonth;
    private int EndYear;
    /**
     * Set in AddPhoto before the camera launches and read back in onActivityResult. A gallery pick
     * overwrites it with the returned Uri.
     */
    private Uri mImageCaptureUri;
    private String chosenLeaveTypeID;

    /**
     * onActivityResult checks attachment request codes first, so these two values are only reached
     * when checkReqCode rejects them.
     */
    private static final int PICK_FROM_FILE = 2;
    private static final int PICK_FROM_CAMERA = 1;
    /**
     * Assigned in addEmployeeLeave and editEmployeeLeave. Until then, forwarding an attachment
     * result would have no target.
     */
    onActivityResult_AttachmentsController onActivityResult_attachmentsController ;
    private PhotoAddedHandler dialog;

    public static Activity getMyaccountAcctivity() {
        return myaccountAcctivity;
    }



    /**
     * Stores the mode and also writes the static activity reference shared by all instances.
     */
    public NonFieldFragment(Activity parent, boolean isLeaveType) {
        this.isLeaveType = isLeaveType;
        this.myaccountAcctivity = parent;
    }

    public NonFieldFragment() {}

    /**
     * Writes the static activity and returns a new fragment whose isLeaveType stays at its default
     * of true. Callers in this class ignore the returned fragment and use the call only for the
     * static write.
     */
    public static NonFieldFragment getInstance(Activity act) {
        myaccountAcctivity = act;
        return new NonFieldFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would not
        // be invoked, and the add items would never appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.activity_non_field, container, false);
        return view;
    }

    /**
     * Resolves a picked or captured image to a file path, compresses it and hands it to the add
     * dialog; attachment results are passed on instead.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are dropped before any request code is looked at, so
        // mImageCaptureUri is left as it was.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        // Attachment request codes go to the open dialog's controller and skip the image handling
        // below.
        if (AttchmentsControllerGridviewAdapter.checkReqCode(requestCode))
        {
            onActivityResult_attachmentsController.onActivityResult(requestCode,resultCode,data);
            return;
        }

        String path = "";
        if (requestCode == PICK_FROM_FILE) {
            // For gallery picks, ImageUtil resolves the Uri to a path first. The raw Uri path is
            // the fallback when that resolution returns null.
            mImageCaptureUri = data.getData();
            path = ImageUtil.getRealPathFromURI(getActivity(), mImageCaptureUri);
            if (path == null)
                path = mImageCaptureUri.getPath();
        } else// PICK_FROM_CAMERA
        {
            // Any code other than PICK_FROM_FILE takes this branch. The camera wrote to the Uri
            // stored in AddPhoto, so the intent's data is not read here.
            path = mImageCaptureUri.getPath();
        }

        if (path == null) {
            Toast.makeText(getActivity(), R.string.error_determining_file_location, Toast.LENGTH_LONG).show();
            return;

        }
        // An empty result means compression failed. An exception from the first attempt is
        // swallowed and leaves this empty, which triggers the retry below.
        String compressedPath = "";
        try {
            compressedPath = ImageUtil.compressImage(path);
        } catch (Exception ex) {
            ex.toString();
        }
        if (StringUtil.IsNullOrEmpty(compressedPath)) {
            // retry with the same file name in the external storage root
            String imageName = path.substring(path.lastIndexOf("/") + 1);
            // Keeps only the file name and prefixes the external storage root, e.g.
            // ".../x/photo.jpg" becomes "<external root>/photo.jpg". This retry is outside the
            // try, so its exceptions propagate.
            path = android.os.Environment.getExternalStorageDirectory() + "/" + imageName;
            compressedPath = ImageUtil.compressImage(path);

        }
        if (!StringUtil.IsNullOrEmpty(compressedPath)) {
            // ImageItem receives the compressed path and the path it came from. dialog is the
            // dialog stored by addEmployeeLeave or editEmployeeLeave.
            dialog.displayPhoto(new ImageItem(compressedPath, path));
        } else {
            Toast.makeText(getActivity(), R.string.error_in_attaching_image, Toast.LENGTH_LONG).show();
        }
    }




    @Override
    public void AddPhoto() {
        // Order matters: index 0 is the camera and index 1 the SD card, matching the item test in
        // onClick.
        final String[] items = new String[]{this.getString(R.string.from_camera), this.getString(R.string.from_sd_card)};
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.select_image);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Intent intent;
                if (item == 0) {
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The timestamp gives each capture a new file name, so an earlier capture is
                    // not overwritten.
                    File file = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // Below Android N a file Uri is used; from N on a content Uri comes from
                    // FileProvider. Its authority string must match a provider declared for the
                    // app.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        mImageCaptureUri = Uri.fromFile(file);
                    else
                    {
                        mImageCaptureUri = FileProvider.getUriForFile(adapter.getContext(), "com.caltabex.pharmatool.provider", file);
                    }
                    try {
                        // The camera app writes the full image to EXTRA_OUTPUT, which is why
                        // onActivityResult reads mImageCaptureUri rather than the result data.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_LONG).show();
                    }
                    // Here dialog is the DialogInterface parameter, which shadows the field, so
                    // only the chooser is cancelled.
                    dialog.cancel();
                } else {
                    intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
                }

            }
        });

        builder.create().show();

    }


    /**
     * Opens a blank add dialog in leave or activity mode and registers it as the receiver for
     * photo and attachment results.
     */
    private void addEmployeeLeave(boolean isLeaveType) {
        getInstance(getActivity());
        dialog = new AddEditNFADialog(this, (EmployeeLeave) null, isLeaveType);
        // The same dialog object serves as the PhotoAddedHandler and the attachment result target,
        // so the cast requires AddEditNFADialog to implement both.
        onActivityResult_attachmentsController = (onActivityResult_AttachmentsController) dialog;
        dialog.show();
    }

    /**
     * Opens a draft in the editor of the current mode and registers it, like addEmployeeLeave, as
     * the receiver for photo and attachment results.
     */
    private void editEmployeeLeave(EmployeeLeave employeeLeave) {
        final AddEditNFADialog dialog = new AddEditNFADialog(this, employeeLeave, isLeaveType);
        this.dialog = dialog;
        onActivityResult_attachmentsController = dialog;
        dialog.show();
    }

    /**
     * Wires both date buttons to open a DatePickerDialog. Picking a date sets that bound and
     * refreshes; Clear removes the bound and refreshes.
     */
    private void initDateButtons() {
        this.pickStartDate.setOnClickListener(new View.OnClickListener() {

                                                  @Override
                                                  public void onClick(View v) {
                                                      {

                                                          final Calendar c = Calendar.getInstance();
                                                          int year = c.get(Calendar.YEAR);
                                                          // Setting StartYear to a non-zero year re-arms
                                                          // mStartDateSetListener after an earlier Clear had
                                                          // set it to 0.
                                                          StartYear = year;
                                                          int month = c.get(Calendar.MONTH);
                                                          int day = c.get(Calendar.DAY_OF_MONTH);


                                                          DatePickerDialog dialog =
                                                                  new DatePickerDialog(pickStartDate.getContext(),
                                                                                       mStartDateSetListener,
                                                                                       StartYear, StartMonth,
                                                                                       StartDay);


                                                          // Clear resets the bound to "null", disarms the
                                                          // listener with StartYear = 0, restores the button
                                                          // label and re-queries.
                                                          dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.clear),(dialog1, which) -> {
                                                              if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                                  NonFieldFragment.this.chosenStartDate = "null";
                                                                  NonFieldFragment.this.StartYear = 0;
                                                                  pickStartDate.setText(getResources().getString(R.string.PickStartDay));
                                                                  NonFieldFragment.this.refreshList();
                                                              }
                                                          });

                                                          // the picker always opens on today's date
                                                          dialog.updateDate(year, month, day);
                                                          dialog.show();
                                                          // The title is set after show() and replaces the one
                                                          // the picker sets for itself.
                                                          dialog.setTitle(getResources().getString(R.string.StartDay1));
                                                      }

                                                  }
                                              }
        );
        this.pickEndDate.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    final Calendar c = Calendar.getInstance();
                                                    int year = c.get(Calendar.YEAR);
                                                    EndYear = year;
                                                    int month = c.get(Calendar.MONTH);
                                                    int day = c.get(Calendar.DAY_OF_MONTH);

                                                    DatePickerDialog dialog = new DatePickerDialog(pickStartDate.getContext(),
                                                                                                   mEndDateSetListener, EndYear,
                                                                                                   EndMonth, EndDay);
                                                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                                                                     getString(R.string.clear),
                                                                     new DialogInterface.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(DialogInterface dialog, int which) {
                                                                             if (which == DialogInterface.BUTTON_NEGATIVE) {
                                                                                 NonFieldFragment.this.chosenEndDate = "null";
                                                                                 pickEndDate.setText(getResources().getString(R.string.PickEndDay));
                                                                                 NonFieldFragment.this.EndYear = 0;
                                                                                 NonFieldFragment.this.refreshList();
                                                                             }
                                                                         }
                                                                     });

                                                    dialog.updateDate(year, month, day);
                                                    dialog.show();
                                                    dialog.setTitle(getResources().getString(R.string.EndDay1));
                                                }


                                            }
        );


    }

    /**
     * Builds a Calendar from the picked values. Month is zero-based as both DatePicker and
     * Calendar use it, so picking 5 March gives month 2. The value is stored twice: UI-formatted
     * on the button and DB-formatted in chosenEndDate.
     */
    private final DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (EndYear == 0)
                return;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            NonFieldFragment.this.pickEndDate.setText(DateUtil.formatUIDate(c));
            NonFieldFragment.this.chosenEndDate = DateUtil.formatDBDate(c);
            NonFieldFragment.this.refreshList();
        }
    };

    /**
     * Mirrors mEndDateSetListener for the start bound, using StartYear as its flag.
     */
    private final DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            if (StartYear == 0)
                return;
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);


            NonFieldFragment.this.pickStartDate.setText(DateUtil.formatUIDate(c));
            NonFieldFragment.this.chosenStartDate = DateUtil.formatDBDate(c);
            NonFieldFragment.this.refreshList();
        }
    };

    /**
     * Entry 0 is the "-1" sentinel for all end shifts. Spinner positions match list indexes
     * because the adapter holds this same list.
     */
    private void initEndShiftSpinner(Spinner spinner, ArrayList<Shift> shifts) {
        final ArrayList<Couple<String, String>> allShiftNames = new ArrayList<Couple<String, String>>();
        allShiftNames.add(new Couple<String, String>("-1", getResources().getString(R.string.AllEndShifts)));
        for (Shift shift : shifts)
            allShiftNames.add(new Couple<String, String>(shift.ShiftID, shift.ShiftName));

        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, allShiftNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adpater, View arg1, int pos, long arg3) {
                String val = allShiftNames.get(pos).getID();
                if (val.equalsIgnoreCase("-1"))
                    choosenEndShift = null;
                else
                    choosenEndShift = ShiftDAL.getShiftByID(val);
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Finds the filter views and resets every filter to "no filter". It must run before
     * initDateButtons and initFilterSpinners, which use these views, and it does nothing when the
     * view is not yet created.
     */
    private void initFields() {
        if (this.getView() == null)
            return;
        this.LeaveTypeSpinner = (Spinner) this.getView().findViewById(R.id.LeaveTypeSpinner);
        this.StatusSpinner = (Spinner) this.getView().findViewById(R.id.StatusSpinner);
        startShift = (Spinner) this.getView().findViewById(R.id.StartShiftSpinner);
        endShift = (Spinner) this.getView().findViewById(R.id.EndShiftSpinner);
        this.pickStartDate = (Button) this.getView().findViewById(R.id.pickStartDay);
        this.pickEndDate = (Button) this.getView().findViewById(R.id.pickEndDay);

        // "null" means no date filter
        this.chosenLeaveType = null;
        this.chosenStartDate = "null";
        this.chosenEndDate = "null";
        choosenStartShift = null;
        choosenEndShift = null;
        this.chosenLeaveType = null;
        this.chosenStartDate = "null";
        this.chosenEndDate = "null";
        choosenStartShift = null;
        choosenEndShift = null;
        // "-1" matches the ID of the status spinner's first "all statuses" entry.
        this.chosenStatusID = "-1";

        final Calendar c = Calendar.getInstance();
        StartDay = c.get(Calendar.DAY_OF_MONTH);
        // StartMonth and EndMonth hold the month plus one. The picker's initial date is replaced
        // by updateDate with Calendar's zero-based month in any case.
        StartMonth = c.get(Calendar.MONTH) + 1;
        StartYear = c.get(Calendar.YEAR);
        EndDay = c.get(Calendar.DAY_OF_MONTH);
        EndMonth = c.get(Calendar.MONTH) + 1;
        EndYear = c.get(Calendar.YEAR);

    }

    private void initFilterSpinners() {
        // Shifts are loaded once and shared by both shift spinners, so their entries line up.
        ArrayList<Shift> shifts = ShiftDAL.getAllShifts();

        this.initLeaveTypeSpinner(this.LeaveTypeSpinner);
        this.initStatusSpinner(this.StatusSpinner);
        this.initStartShiftSpinner(startShift, shifts);
        this.initEndShiftSpinner(endShift, shifts);

    }

    /**
     * Fills the type spinner with either leave types or activity types, chosen by isLeaveType,
     * after a "-1" entry for all types.
     */
    private void initLeaveTypeSpinner(Spinner spinner) {
        List<LeaveType> leaveTypes;
        ArrayList<Couple<String, String>> allLeaveTypeNames = new ArrayList<Couple<String, String>>();
        allLeaveTypeNames.add(new Couple<String, String>("-1", getString(R.string.all_types)));
        if(this.isLeaveType )
        {
            leaveTypes = LeaveTypeDAL.getAllLeaveTypes();
        }
        else
        {
            leaveTypes = LeaveTypeDAL.getAllActivityTypes();
        }

        for (LeaveType leaveType : leaveTypes)
            allLeaveTypeNames.add(new Couple<String, String>(leaveType.LeaveTypeID, leaveType.LeaveTypeName));

        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, allLeaveTypeNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);


        final ArrayList<Couple<String, String>> finalPossCates = allLeaveTypeNames;
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adpater, View arg1, int pos, long arg3) {
                // chosenLeaveTypeID is read on the next line, so this assignment must come first.
                NonFieldFragment.this.chosenLeaveTypeID = finalPossCates.get(pos).getID();
                NonFieldFragment.this.chosenLeaveType = chosenLeaveTypeID.equalsIgnoreCase("-1") ? null :
                                                        LeaveTypeDAL.getLeaveTypeByID(NonFieldFragment.this.chosenLeaveTypeID);
                NonFieldFragment.this.refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Rebuilds the list adapter and click handler from the query result; it is called on every
     * refresh.
     */
    private void initList(List<VW_EmployeeLeave> DAVs) {
        if (this.getView() == null)
            return;

        this.EmployeeLeavesMenuListView = (DynamicEntListView) this.getView().findViewById(R.id.lvNFA);
        // Only the fifth column's header changes between the leave and activity modes.
        int headerId = isLeaveType ? R.string.LeaveType : R.string.ActivityType;
        // Field names, width weights and header string IDs are matched by index, so all three
        // arrays must keep the same length and order, e.g. "StartShiftName" pairs with weight 0.5
        // and R.string.StartShift.
        this.EmployeeLeavesMenuListView.setAdapter(new DynamicEntAdapter(DAVs, R.layout.list_item_1_col,
                                                                                 new String[]{
                                                                                         "StartDate", "StartShiftName",
                                                                                         "EndDate", "EndShiftName",
                                                                                         "LeaveTypeName", "StatusString" },
                getActivity(), new Double[]{1.0, 0.5, 1.0, 0.5,
                1.0, 1.0} ), new Integer[]{ R.string.StartDay, R.string.StartShift,
                R.string.EndDay,  R.string.EndShift, headerId, R.string.Status});

        this.EmployeeLeavesMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexed directly by status, with index 0 unused.
                Integer[] resources = {0, R.string.nfa_submitted_and_cannot_be_edited,
                        R.string.nfa_approved_and_cannot_be_edited, R.string.nfa_rejected_and_cannot_be_edited};

                // Position 0 is ignored, so only later rows open an editor.
                if (position == 0)
                    return;
                EmployeeLeave item = (EmployeeLeave) parent.getItemAtPosition(position);
                // Routing by status: above 4 is ignored, 0 opens the full editor, and 1 to 4 open
                // EditSubmittedNFADialog.
                if(item.Status > 4)
                    return;
                if (item.Status == 0) {
                    editEmployeeLeave(item);
                } else
                {
                    if(isSubmittedNFA(item))
                    {
                        editSubmittedLeave(item);
                    }
                    else if (item.Status == 4 || item.Status  == 3) {
                        editSubmittedLeave(item);
                    } else {

                        Toast.makeText(getActivity(),resources[item.Status],Toast.LENGTH_LONG).show();
                    }

                }
            }

            // Writes the static activity reference before opening the dialog, passing the current
            // mode and activity.
            private void editSubmittedLeave(EmployeeLeave item) {
                NonFieldFragment.getInstance(getActivity());
                final EditSubmittedNFADialog dialog = new EditSubmittedNFADialog(NonFieldFragment.this, item, isLeaveType, getActivity());
                dialog.show();
            }
        });
    }

    /**
     * Statuses 1 and 2 count as submitted; statuses 3 and 4 reach the same dialog through the
     * separate check in onItemClick.
     */
    private boolean isSubmittedNFA(EmployeeLeave item)
    {
        return item.Status == 2 || item.Status == 1;
    }

    private void initStartShiftSpinner(Spinner spinner, ArrayList<Shift> shifts) {
        final ArrayList<Couple<String, String>> allShiftNames = new ArrayList<Couple<String, String>>();
        allShiftNames.add(new Couple<String, String>("-1", getResources().getString(R.string.AllStartShifts)));
        for (Shift shift : shifts)
            allShiftNames.add(new Couple<String, String>(shift.ShiftID, shift.ShiftName));

        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, allShiftNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adpater, View arg1, int pos, long arg3) {
                String val = allShiftNames.get(pos).getID();
                choosenStartShift = val.equalsIgnoreCase("-1") ? null : ShiftDAL.getShiftByID(Integer.valueOf(Integer.parseInt(val)));
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

    }

    /**
     * Array entry 0 is never offered, and every other entry keeps its array index as its ID. With
     * five entries the spinner shows "all", 1, 2, 3 and 4.
     */
    private void initStatusSpinner(Spinner spinner) {
        String[] leaveTypeStatuses = getResources().getStringArray(R.array.EmployeeLeaveStatus);
        final ArrayList<Couple<?, String>> allLeaveTypeNames = new ArrayList<Couple<?, String>>();
        allLeaveTypeNames.add(new Couple<String, String>("-1", getResources().getString(R.string.AllStatuses)));

        for (int i = 0; i < leaveTypeStatuses.length; i++) {
            if (i != 0) {
                if (i != 4)
                    allLeaveTypeNames.add(new Couple<Integer, String>(i, leaveTypeStatuses[i]));
                else
                    allLeaveTypeNames.add(new Couple<Integer, String>(4, leaveTypeStatuses[i]));
            }

        }


        ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, allLeaveTypeNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adpater, View arg1, int pos, long arg3) {
                // The ID is either the "-1" sentinel or a status index.
                chosenStatusID = allLeaveTypeNames.get(pos).getID();
                refreshList();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * initFields must come first, because the other two init methods use the views it finds.
     * Spinners report their initial selection after layout, which triggers the first refreshList.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initFields();
        initDateButtons();
        initFilterSpinners();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.customer, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Only the item for the current mode is made visible; the other keeps the state given by
        // the menu resource.
        if (isLeaveType)
            menu.findItem(R.id.itemNewLeave).setVisible(true);
        else
            menu.findItem(R.id.itemNewActivity).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both items go to addEmployeeLeave, with the flag matching the item. Other items fall
        // through to the superclass.
        switch (item.getItemId()) {
            case R.id.itemNewLeave:
                addEmployeeLeave(true);
                break;
            case R.id.itemNewActivity:
                addEmployeeLeave(false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Re-runs the filtered query and rebuilds the list. It does nothing before the view exists,
     * which lets listeners call it at any time.
     */
    public void refreshList() {
        if (getView() == null)
            return;


        LeaveType chosenLeaveType = NonFieldFragment.this.chosenLeaveType;
        String chosenStatusID = NonFieldFragment.this.chosenStatusID;
        String chosenStartDate = this.chosenStartDate;
        String chosenEndDate = this.chosenEndDate;
        Shift choosenStartShift = this.choosenStartShift;
        Shift choosenEndShift = this.choosenEndShift;
        List<VW_EmployeeLeave> DAVs =
                EmployeeLeaveDAL.getEmployeeLeaveCustomized(Globals.currentEmployeeId, chosenLeaveType, chosenStatusID,
                                                            chosenStartDate, chosenEndDate, choosenStartShift,
                                                            choosenEndShift, this.isLeaveType);
        this.initList(DAVs);
        TextView tvNoActivieties = (TextView) this.getView().findViewById(R.id.tvNoNFAs);
        tvNoActivieties.setText(this.isLeaveType ? R.string.noLeaves : R.string.noActivities);
        // The empty-state text is shown only when the query returns no rows.
        this.getView().findViewById(R.id.tvNoNFAs).setVisibility(DAVs.size() > 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * Called back through AddDone; it re-runs the query with the current filters.
     */
    @Override
    public void refresh() {
        this.refreshList();
    }
}
