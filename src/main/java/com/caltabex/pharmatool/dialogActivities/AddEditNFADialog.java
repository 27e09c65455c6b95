/*
 * Shows a dialog for creating, editing, submitting or cancelling an employee leave or activity
 * request stored as an EmployeeLeave, with date buttons, start and end shift spinners, a type
 * spinner, a description field and attachments. The constructors that take a NonFieldFragment call
 * initDialog, which inflates the layout, sizes the window, fills the spinners, wires the buttons
 * and sets up attachments, in that order. Saving and submitting run through saveNFA:
 * constructLeave reads the widgets into a leave, then dates, conflicts, the chosen type and the
 * type's date, attachment and duration rules are checked in turn. Overlapping call plans may be
 * deleted after a confirmation, and saveNFaAfterChecking then persists the leave and refreshes the
 * host screens. Much of the code reaches the host through NonFieldFragment's static activity
 * rather than the dialog's own context.
 */
package com.caltabex.pharmatool.dialogActivities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.GridViewAdapter;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.CoachPlanDal;
import com.caltabex.pharmatool.DAL.EmployeeLeaveDAL;
import com.caltabex.pharmatool.DAL.LeaveTypeDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.Entity;
import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.DAL.Objects.LeaveType;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeLeave;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.account.fragments.NonFieldFragment;
import com.caltabex.pharmatool.calendar.CalendarActivity;
import com.caltabex.pharmatool.calendar.CalendarDetailsActivity;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.dialogs.PhotoDialog;
import com.caltabex.pharmatool.interfaces.PhotoAddedHandler;
import com.caltabex.pharmatool.interfaces.onActivityResult_AttachmentsController;
import com.caltabex.pharmatool.objects.Couple;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.BooleanAndString;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddEditNFADialog extends Dialog implements  PhotoAddedHandler, onActivityResult_AttachmentsController {
    /**
     * Fraction of the activity display's height given to this dialog by setDialogLayoutAndSize.
     */
    private static final double DIALOGHEIGHTPERCENTAGE = 0.85;
    /**
     * Fraction of the activity display's width given to this dialog; for example, a 1280x800
     * display gives a 768x680 window with the height fraction above.
     */
    private static final double DIALOGWIDTHPERCENTAGE = 0.60;
    /**
     * Chooses leave mode (true) or activity mode (false): it decides which type list fills the
     * spinner, which titles and error strings are shown and which attachment entity id is loaded.
     */
    public boolean isLeaveTypeNfa = true;
    /**
     * Null while creating a new request; when set, the dialog shows the stored request and its
     * status decides which action buttons stay visible.
     */
    EmployeeLeave employeeLeave = null;
    NonFieldFragment nfaFragment = null;
    Activity myAccActivity = null;
    private Spinner spinnerStartShift;
    private Spinner spinnerEndShift;
    private Spinner spinnerLeaveType;
    private TextView spinnerTYpeName;
    /**
     * All shifts in the order ShiftDAL returns them; the whole-day selection in the type spinner
     * assumes the first entry starts the day and the last ends it.
     */
    private ArrayList<Shift> shifts;
    /**
     * Day to preselect on the date buttons; setButtonDates uses it only when the host activity is
     * a CalendarDetailsActivity.
     */
    private Calendar initDate = null;
    /**
     * Number of shifts in one day, taken as the total count of shift rows; the duration rules use
     * it to turn days into shifts.
     */
    private int shiftsCountsPerDay;
    /**
     * Receives refresh calls after delete and after the save button runs.
     */
    AddDone hoster = null;
    /**
     * Stays null when the attachment entity cannot be loaded or does not allow attachments, so
     * every use of it is null-checked.
     */
    private AttachmentsControllerView attachmentsControllerView;

    /**
     * Backing list of the photo grid; it is final so the adapter created in initGridView keeps
     * pointing at the same list that displayPhoto appends to.
     */
    final ArrayList<ImageItem> attachmentsImages = new ArrayList<>();
    GridViewAdapter customGridAdapter;
    Integer EmployeeID;


    /**
     * Only stores the mode and owner activity; it does not call initDialog, so no layout is
     * inflated and none of the widget fields are set by this constructor.
     */
    public AddEditNFADialog(Context context, boolean isLeaveTypeNfa) {
        super(context);
        this.isLeaveTypeNfa = isLeaveTypeNfa;
        if (context instanceof Activity) {
            this.setOwnerActivity(((Activity) context));
        }
    }

    /**
     * Delegates to the three-argument constructor with no leave, which already builds the dialog;
     * the assignments after it repeat the same values.
     */
    public AddEditNFADialog(NonFieldFragment nfaFragment, boolean isLeaveTypeNfa) {
        this(nfaFragment, (EmployeeLeave) null, isLeaveTypeNfa);
        myAccActivity = NonFieldFragment.myaccountAcctivity;
        this.nfaFragment = nfaFragment;
        this.isLeaveTypeNfa = isLeaveTypeNfa;
        hoster = nfaFragment;
    }

    public AddEditNFADialog(NonFieldFragment nfaFragment, EmployeeLeave employeeLeave, boolean isLeaveTypeNfa) {
        // The dialog is attached to the fragment's static host activity, not to a context passed
        // in, so that activity must be set before this runs.
        super(NonFieldFragment.getMyaccountAcctivity());
        myAccActivity = NonFieldFragment.myaccountAcctivity;
        this.nfaFragment = nfaFragment;
        this.employeeLeave = employeeLeave;
        this.isLeaveTypeNfa = isLeaveTypeNfa;
        hoster = nfaFragment;
        initDialog();
    }

    public AddEditNFADialog(NonFieldFragment nfaFragment, AddDone hoster, EmployeeLeave employeeLeave, boolean isLeaveTypeNfa) {
        super(NonFieldFragment.getMyaccountAcctivity());
        myAccActivity = NonFieldFragment.myaccountAcctivity;
        this.nfaFragment = nfaFragment;
        this.employeeLeave = employeeLeave;
        this.isLeaveTypeNfa = isLeaveTypeNfa;
        this.hoster = hoster;
        initDialog();
    }

    public AddEditNFADialog(NonFieldFragment nfaFragment, Calendar initDate, boolean isLeaveTypeNfa, AddDone hoster) {
        // Uses the R.style.Dialog theme, unlike the other constructors, and keeps initDate for
        // preselecting the date buttons.
        super(NonFieldFragment.getMyaccountAcctivity(), R.style.Dialog);
        this.initDate = initDate;
        myAccActivity = NonFieldFragment.myaccountAcctivity;
        this.nfaFragment = nfaFragment;
        this.isLeaveTypeNfa = isLeaveTypeNfa;
        this.hoster = hoster;
        initDialog();
    }

    @Override
    public void displayPhoto(ImageItem imageItem) {
        // customGridAdapter must already exist, which means initGridView has to run before any
        // photo arrives here.
        attachmentsImages.add(imageItem);
        customGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results so the attachments view can pick up an image chosen or
        // captured from another activity.
        attachmentsControllerView.onActivtyRes(requestCode, resultCode, data);
    }

    void initGridView() {
        GridView gridView = (GridView) findViewById(R.id.AttachmentPhotoGridView);
        // Tapping a thumbnail opens it in a PhotoDialog that is given the adapter and position, so
        // that dialog can act on the same grid entry.
        gridView.setOnItemClickListener((parent, v, position, id) -> {
            ImageItem item = (ImageItem) parent.getItemAtPosition(position);
            PhotoDialog dialog = new PhotoDialog(myAccActivity, item, customGridAdapter, position);
            dialog.show();
        });
        customGridAdapter = new GridViewAdapter(getContext(), android.R.layout.simple_gallery_item, attachmentsImages);
        gridView.setAdapter(customGridAdapter);
    }

    /**
     * Walks the grid adapter and writes one EntityAttachment per image flagged isAdded, linked to
     * the leave's id, the current system user and the current time; nulls and unflagged images are
     * skipped.
     */
    private void insertNFAAttachments(EmployeeLeave employeeLeave) {

        // Nothing to save when the photo grid was never initialised.
        if (customGridAdapter == null) return;
        for (int i = 0; i < customGridAdapter.getCount(); i++) {
            ImageItem imageItem = customGridAdapter.getItem(i);
            if (imageItem != null)
                if (imageItem.isAdded) {
                    EntityAttachment entityAttachment = new EntityAttachment(employeeLeave.EmployeeLeaveID, 12, imageItem.getFileName(), SystemUserDAL.getSystemUserID(), new Date());
                    imageItem.saveToEntityAttachment(
                            "NonFieldActivities",
                            entityAttachment);
                }


        }
    }

    private boolean isThereAttachments() {
        if (attachmentsControllerView == null) return false;
        // Returns true only when the controller holds two or more items; a count of one still
        // gives false.
        return attachmentsControllerView.getCount() > 1;
    }

    /**
     * Runs five conflict queries for the candidate leave and turns each into a flag that is true
     * when its result is non-empty; saveNFA reads these flags, handling confPlans separately by
     * offering to delete those plans.
     */
    private EmployeeLeavesRes checkDateAndShift(EmployeeLeave employeeLeave) {
        List<VW_EmployeeLeave> confrictingRequests = EmployeeLeaveDAL.getConflictingEmployeeLeaves(employeeLeave);
        List<VW_EmployeeLeave> confrictingActivities = EmployeeLeaveDAL.getConflictingEmployeeActivities(employeeLeave);

        List<CoachPlan> coachPlanWithNFAs = CoachPlanDal.getConflictingCoachPlanesWithEmployeeNFA(employeeLeave);

        ArrayList<Call> confrictingCalls = CallDAL.getConflictingCalls(employeeLeave);
        EmployeeLeavesRes employeeLeavesRes = new EmployeeLeavesRes();

        employeeLeavesRes.confCalls = confrictingCalls.size() > 0;

        //Will check for predefined call plan inside NFA date range
        employeeLeavesRes.confPlans = CallPlanDAL.getConflictingCallPlansWithEmpLeave(employeeLeave.StartDate, employeeLeave.EndDate, employeeLeave.FKEmployeeID.toString()).size() > 0;
        employeeLeavesRes.confLeaves = confrictingRequests.size() > 0;
        employeeLeavesRes.confActivities = confrictingActivities.size() > 0;

        employeeLeavesRes.confForEmployeeCoachPlans = coachPlanWithNFAs.size() > 0;

        return employeeLeavesRes;
    }

    private EmployeeLeave constructLeave(int status, EmployeeLeave employeeLeave) throws ParseException {
        // Editing works on a cast copy of the existing leave, so the stored object stays unchanged
        // until the copy is inserted; a new request starts from an empty EmployeeLeave.
        EmployeeLeave leave = (employeeLeave != null ? (EmployeeLeave) employeeLeave.castTo(EmployeeLeave.class) : new EmployeeLeave());
        leave.FKStartShiftID = ((Couple) spinnerStartShift.getSelectedItem()).getIntID();
        leave.FKEndShiftID = ((Couple) spinnerEndShift.getSelectedItem()).getIntID();

        // Fills StartDate and EndDate from the date buttons combined with the times of the
        // selected shifts; it can throw ParseException when a button's text does not parse.
        getShift(leave, leave.FKStartShiftID, leave.FKEndShiftID);

        leave.FKStartShiftID = ((Couple) spinnerStartShift.getSelectedItem()).getIntID();
        leave.FKEndShiftID = ((Couple) spinnerEndShift.getSelectedItem()).getIntID();
        leave.FKLeaveType = ((Couple) spinnerLeaveType.getSelectedItem()).getIntID();
        leave.Status = status;
        // The employee id is parsed from a global string, so a non-numeric value throws
        // NumberFormatException here before any check runs.
        leave.FKEmployeeID = Integer.parseInt(Globals.currentEmployeeId);
        // The status passed in decides draft or submitted: the save button passes 0 and the submit
        // button passes 1.
        leave.LeaveDescription = ControlUtil.getControlValue(findViewById(R.id.etDesc));

        return leave;
    }

    /**
     * Takes only hour and minute from the shifts: each shift time is formatted and re-parsed as a
     * DB date, merged with today by getCal2, and the hour and minute are then applied to the days
     * shown on the buttons. For example, a start shift running 08:00–12:00 and an end shift
     * running 13:00–17:00 give a StartDate at 08:00 on the start day and an EndDate at 17:00 on
     * the end day.
     */
    private void getShift(EmployeeLeave leave, Integer START, Integer END) throws ParseException {

        Shift startShift;
        Shift endShift;
        Calendar startCal, endCal;

        // When start and end are different shifts, the start time comes from the start shift and
        // the end time from the end shift.
        if (!END.equals(START)) {
            startShift = ShiftDAL.getShiftByID(START);
            endShift = ShiftDAL.getShiftByID(END);
            startCal = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(startShift.StartTime)));
            endCal = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(endShift.EndTime)));

        } else {
            // When both spinners name the same shift, that one shift supplies both its start and
            // end time.
            endShift = ShiftDAL.getShiftByID(END);
            startCal = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(endShift.StartTime)));
            endCal = DateUtil.getCal2(DateUtil.parseDBDate(DateUtil.formatDBDate(new Date())), DateUtil.parseDBDate(DateUtil.formatDBDate(endShift.EndTime)));
        }
        leave.StartDate = parseDate(R.id.pickStartDayEditLeave).getTime();
        leave.StartDate.setHours(startCal.get(Calendar.HOUR_OF_DAY));
        leave.StartDate.setMinutes(startCal.get(Calendar.MINUTE));
        leave.EndDate = parseDate(R.id.pickEndDayEditLeave).getTime();
        leave.EndDate.setHours(endCal.get(Calendar.HOUR_OF_DAY));
        leave.EndDate.setMinutes(endCal.get(Calendar.MINUTE));
    }

    private DatePickerDialog.OnDateSetListener createDateListener(final Button buttonView) {
        return new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added before formatting; picking
                // month index 0 shows month 1.
                buttonView.setText(DateUtil.formatUIDate(year, monthOfYear + 1, dayOfMonth));
            }
        };
    }

    /**
     * Invalid when the start is after the end, or when both are on the same day and the start
     * shift comes after the end shift, going by the leave's getStartShift and getEndShift.
     */
    private boolean datesInvalid(EmployeeLeave leave) {
        return (leave.StartDate.after(leave.EndDate))
                || (DateUtil.sameDay(leave.StartDate, leave.EndDate) && leave.getStartShift().after(leave.getEndShift()));
    }

    public void syncBackLeaveReq(SyncingActivity activity) {
        // Pushes the local leave table to the server through RequestHandler, using the activity as
        // the syncing host.
        RequestHandler.syncBack(false, activity, RequestHandler.leaveTableRequest);
    }

    /**
     * Wires the five action buttons and then sets their visibility from the request's status. Save
     * passes status 0 and submit passes status 1; delete, dismiss and cancel-request act on the
     * stored leave.
     */
    void initActionButtons(final EmployeeLeave currentEmployeeLeave) {
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If saveNFA opens the call-plan confirmation, it returns before anything is
                    // stored, so this refresh runs before the user confirms.
                    saveNFA(0, currentEmployeeLeave);
                    hoster.refresh();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The delete button is hidden when there is no current leave, so
                // currentEmployeeLeave is non-null whenever this runs.
                new EmployeeLeave(currentEmployeeLeave.EmployeeLeaveID).Delete();
                Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), R.string.nfa_deleted, Toast.LENGTH_SHORT).show();
                hoster.refresh();
                dismiss();
            }
        });

        findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    saveNFA(1, currentEmployeeLeave);
                    // Submit refreshes the fragment list instead of calling hoster.refresh.
                    refreshList();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.cancelNFAButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alert = new AlertDialog.Builder(getContext())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.cancelRequestTitle)
                        .setMessage(R.string.cancelRequest)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whic) {
                                // Loads a fresh copy by primary key instead of using the dialog's
                                // object, so the cancellation is applied to the stored row.
                                EmployeeLeave leave = (EmployeeLeave) (new EmployeeLeave()).loadByPrimaryKey2(currentEmployeeLeave.EmployeeLeaveID);
                                leave.Status = 4;
                                try {
                                    // saveCancelledNFA sets status 4, the cancel time and the
                                    // cancelling user and saves; the save that follows persists
                                    // the same object again before the cancellation is synced to
                                    // the server.
                                    saveCancelledNFA(leave.Status, leave);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                leave.save();
                                syncBackLeaveReq((SyncingActivity) NonFieldFragment.getMyaccountAcctivity());
                                refreshList();
                                dismiss();
                                Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), R.string.nfa_cancelled, Toast.LENGTH_LONG).show();
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();


            }
        });

        // A new request has nothing to delete.
        if (currentEmployeeLeave == null) {
            findViewById(R.id.deleteButton).setVisibility(View.GONE);
        }
        if (currentEmployeeLeave != null) {
            // Any stored status from 1 to 4 makes the request read-only, so only a draft (status
            // 0) keeps save, submit and delete.
            if (currentEmployeeLeave.Status == 2
                    || currentEmployeeLeave.Status == 3
                    || currentEmployeeLeave.Status == 4
                    || currentEmployeeLeave.Status == 1) {
                findViewById(R.id.submitButton).setVisibility(View.GONE);
                findViewById(R.id.saveButton).setVisibility(View.GONE);
                findViewById(R.id.deleteButton).setVisibility(View.GONE);
            }
        }
        if (currentEmployeeLeave != null) {
            // Pending or approved requests (status 1 or 2) also get the cancel-request button;
            // rejected and cancelled ones get no action besides dismissing.
            if (currentEmployeeLeave.Status == 1
                    || currentEmployeeLeave.Status == 2) {
                findViewById(R.id.cancelNFAButton).setVisibility(View.VISIBLE);
                findViewById(R.id.submitButton).setVisibility(View.GONE);
                findViewById(R.id.saveButton).setVisibility(View.GONE);
                findViewById(R.id.deleteButton).setVisibility(View.GONE);
            }
        }

    }

    /**
     * Sets up attachments, then dates, then actions; the date buttons must have text before save
     * can parse them.
     */
    private void initButtons(final EmployeeLeave currentEmployeeLeave) {
        initAttachementsButton();
        initDateButtons(currentEmployeeLeave);
        initActionButtons(currentEmployeeLeave);
    }

    private void initDateButtons(EmployeeLeave currentEmployeeLeave) {
        final Button pickStartDayButton = (Button) findViewById(R.id.pickStartDayEditLeave);
        final Button pickEndDayButton = (Button) findViewById(R.id.pickEndDayEditLeave);
        final DatePickerDialog.OnDateSetListener
                startDateSet = createDateListener((Button) findViewById(R.id.pickStartDayEditLeave));
        final DatePickerDialog.OnDateSetListener
                endDateSet = createDateListener((Button) findViewById(R.id.pickEndDayEditLeave));
        // Puts text on both date buttons first, because the click handlers and parseDate read the
        // chosen dates back from that text.
        setButtonDates(currentEmployeeLeave, pickStartDayButton, pickEndDayButton);

        pickStartDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the picker on the date currently shown on the clicked button; a
                    // ParseException from unreadable text is only logged and no picker appears.
                    showDatePickerDialog(parseDate(v.getId()), NonFieldFragment.getMyaccountAcctivity().getResources().getString(R.string.StartDay1), startDateSet);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });

        pickEndDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showDatePickerDialog(parseDate(v.getId()), NonFieldFragment.getMyaccountAcctivity().getResources().getString(R.string.EndDay1), endDateSet);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the whole dialog; it expects the fields set by the constructor (employeeLeave,
     * isLeaveTypeNfa, nfaFragment, initDate) and the host activity to be available.
     */
    void initDialog() {
        shiftsCountsPerDay = ShiftDAL.getAllShifts().size();
        // New requests get an add title for leave or activity; stored ones default to the generic
        // details title.
        int resourceId = (employeeLeave == null) ?
                (isLeaveTypeNfa ? R.string.AddLeaveRequest : R.string.AddActivityRequest) : R.string.nfaDetails;
        if (employeeLeave != null) {
            if (employeeLeave.Status == 2 ||
                    employeeLeave.Status == 4 ||
                    employeeLeave.Status == 3) {
                // Approved, rejected and cancelled requests (status 2, 3 and 4) get the leave- or
                // activity-specific details title instead.
                resourceId = isLeaveTypeNfa ? R.string.LeaveDeatils : R.string.ActivityDetails;
            }
            // Android requires requestWindowFeature before setContentView, so the title bar is
            // removed here, and only for stored requests.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        setContentView(R.layout.editleaverequest);
        if (employeeLeave != null) {
            findViewById(R.id.relative_addLeave).setVisibility(View.VISIBLE);
            findViewById(R.id.status_imag_leave).setVisibility(View.VISIBLE);
        }
        setDialogLayoutAndSize(NonFieldFragment.getMyaccountAcctivity().getResources().getString(resourceId));
        // Spinners are filled before the buttons are wired, and initDialogSpinners assigns
        // spinnerTYpeName, which the type spinner setup uses in activity mode.
        initDialogSpinners(employeeLeave);
        initButtons(employeeLeave);

        // With both calls the dialog closes only through its own buttons, not through back or an
        // outside tap.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Leave mode and activity mode load different attachment entity ids, with the same request
        // code.
        if (isLeaveTypeNfa)
            initAttachmentsController(2, 4);
        else
            initAttachmentsController(2, 5);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (nfaFragment != null) {
                    // Every dismissal, including the ones after a save, refreshes the fragment's
                    // list.
                    nfaFragment.refreshList();
                }
            }
        });
    }

    private void initAttachmentsController(int RequestCode, Integer EntityID) {

        // When the entity row is missing, the method returns with attachmentsControllerView left
        // null and the photo row left as laid out.
        final Entity entity = (Entity) (new Entity().loadByPrimaryKey2(EntityID));
        if (entity == null) return;
        // An entity that disallows attachments hides the photo row and also leaves
        // attachmentsControllerView null.
        if (!entity.Attachments)
            findViewById(R.id.tableRowExpensePhoto).setVisibility(View.GONE);
        else {
            attachmentsControllerView = (AttachmentsControllerView) findViewById(R.id.attachmentsGridview);
            attachmentsControllerView.initAttachmentsController(RequestCode,
                    EntityID,
                    null,
                    myAccActivity,
                    nfaFragment);
        }
    }

    /**
     * Fills the type spinner with a placeholder whose id is -1, followed by every leave type or
     * every activity type, and selects the entry whose id equals leaveTypeID; saveNFA rejects the
     * placeholder id. The listener shows or hides the shift spinners depending on the chosen
     * type's AllowShifts.
     */
    private void initDialogLeaveTypeSpinner(Spinner allLeavesSpinner, Integer leaveTypeID) {
        ArrayList<Couple> couples = new ArrayList<>();
        Integer selectedIndex = 0;
        ArrayList<LeaveType> leaveTypes;
        if (isLeaveTypeNfa) {
            leaveTypes = LeaveTypeDAL.getAllLeaveTypes();
            // Only activity mode changes the label above the spinner; leave mode keeps the
            // layout's text.
            couples.add(new Couple(-1, getContext().getResources().getString(R.string.selectLeaveType)));
        } else {
            leaveTypes = LeaveTypeDAL.getAllActivityTypes();
            spinnerTYpeName.setText(R.string.selectActivityType);
            couples.add(new Couple(-1, getContext().getResources().getString(R.string.selectActivityType)));
        }


        for (int i = 0; i < leaveTypes.size(); i++) {
            Couple couple = new Couple(leaveTypes.get(i).LeaveTypeID.toString(),
                    leaveTypes.get(i).LeaveTypeName);
            couples.add(couple);
            // position 0 holds the "select" placeholder
            if (leaveTypeID != null && leaveTypeID.equals(leaveTypes.get(i).LeaveTypeID))
                selectedIndex = i + 1;
        }
        ArrayAdapter<Couple> leaveTypesSpinnerAdapter =
                new ArrayAdapter<Couple>(NonFieldFragment.getMyaccountAcctivity(), android.R.layout.simple_spinner_item, couples);
        leaveTypesSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        allLeavesSpinner.setAdapter(leaveTypesSpinnerAdapter);
        allLeavesSpinner.setSelection(selectedIndex);

        // A final copy so the anonymous listener can map spinner positions back to types.
        final ArrayList<LeaveType> finalLeaveTypes = leaveTypes;
        allLeavesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position > 0) {
                    // Position minus one skips the placeholder; for example, position 1 is the
                    // first type in the list.
                    LeaveType leaveType = finalLeaveTypes.get(position - 1);

                    // A null AllowShifts is treated as allowing shifts, the same as true.
                    if (leaveType.AllowShifts == null || leaveType.AllowShifts == true) {
                        spinnerEndShift.setVisibility(View.VISIBLE);
                        spinnerStartShift.setVisibility(View.VISIBLE);
                    } else {
                        // Shifts not allowed: hide the pickers and cover the whole day
                        if (shifts != null && shifts.size() > 0) {
                            spinnerEndShift.setVisibility(View.GONE);
                            spinnerStartShift.setVisibility(View.GONE);
                            // With three shifts this selects index 0 on the start spinner and
                            // index 2 on the end spinner; with no shifts loaded the spinners are
                            // left as they are.
                            spinnerStartShift.setSelection(0);
                            spinnerEndShift.setSelection(shifts.size() - 1);
                        }
                    }

                } else {
                    // With the placeholder selected, both shift spinners are shown again.
                    spinnerEndShift.setVisibility(View.VISIBLE);
                    spinnerStartShift.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Lists every shift by id and name and selects the one matching shiftID; a null id or no match
     * selects the first shift.
     */
    private void initDialogShiftSpinner(Spinner shiftSpinner, ArrayList<Shift> shifts, Integer shiftID) {
        ArrayList<Couple> couples = new ArrayList<>();
        Integer selectedIndex = 0;
        for (Shift shift : shifts) {
            couples.add(new Couple(shift.ShiftID, shift.ShiftName));
            if (shiftID != null && shift.ShiftID.equals(shiftID)) {
                // couples.size() - 1 is the index of the entry just added, which is the matching
                // shift.
                selectedIndex = couples.size() - 1;
            }
        }

        ArrayAdapter<Couple> shiftSpinnerAdapter =
                new ArrayAdapter<Couple>(NonFieldFragment.getMyaccountAcctivity(), android.R.layout.simple_spinner_item, couples);
        shiftSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        shiftSpinner.setAdapter(shiftSpinnerAdapter);
        shiftSpinner.setSelection(selectedIndex);
    }


    // Status: 0 draft, 1 pending, 2 approved, 3 rejected, 4 cancelled
    public Drawable getImageStatus(EmployeeLeave employeeLeave) {
        // Statuses outside the listed cases keep the draft icon set first.
        Resources res = getContext().getResources();
        Drawable d = res.getDrawable(R.drawable.draft);
        switch (employeeLeave.Status) {
            case 4:
                d = res.getDrawable(R.drawable.cancelled);
                break;
            case 0:
                d = res.getDrawable(R.drawable.draft);
                break;
            case 2:
                d = res.getDrawable(R.drawable.approved_icon);
                break;

            case 3:
                d = res.getDrawable(R.drawable.rejected_icon);
                break;

            case 1:
                d = res.getDrawable(R.drawable.pending);
                break;
        }
        return d;
    }

    private void initDialogSpinners(EmployeeLeave currentEmployeeLeave) {
        // Loads the shift list again, so shifts stays in step with what the spinners show.
        shifts = ShiftDAL.getAllShifts();
        spinnerStartShift = (Spinner) findViewById(R.id.spinnerStartShiftEditLeave);
        spinnerEndShift = (Spinner) findViewById(R.id.spinnerEndShiftEditLeave);
        spinnerLeaveType = (Spinner) findViewById(R.id.spinnerLeaveTypeEditLeave);
        spinnerTYpeName = (TextView) findViewById(R.id.spinnerTYpeName);

        // A stored request preselects its shifts and type, shows its status icon and fills the
        // description; a new one starts at the first shift and the placeholder type.
        if (currentEmployeeLeave != null) {
            initDialogShiftSpinner(spinnerStartShift, shifts, currentEmployeeLeave.FKStartShiftID);
            initDialogShiftSpinner(spinnerEndShift, shifts, currentEmployeeLeave.FKEndShiftID);
            initDialogLeaveTypeSpinner(spinnerLeaveType, currentEmployeeLeave.FKLeaveType);
            ControlUtil.setControlValue(this, R.id.status_imag_leave, getImageStatus(currentEmployeeLeave));
            findViewById(R.id.status_imag_leave).setVisibility(View.VISIBLE);
            ControlUtil.setControlValue(findViewById(R.id.etDesc), currentEmployeeLeave.LeaveDescription);
        } else {
            initDialogShiftSpinner(spinnerStartShift, shifts, null);
            initDialogShiftSpinner(spinnerEndShift, shifts, null);
            initDialogLeaveTypeSpinner(spinnerLeaveType, null);
        }
    }

    /**
     * The buttons' text is the only place the chosen dates are kept; text that is not in the UI
     * date format throws ParseException.
     */
    private Calendar parseDate(int buttonID) throws ParseException {
        return DateUtil.parseUIDateToCalendar(((Button) findViewById(buttonID)).getText().toString());
    }

    private void refreshList() {
        if (nfaFragment != null) {
            nfaFragment.refreshList();
        }
    }

    /**
     * Sizes another dialog to 40% of the display width and 30% of its height; for example, a
     * 1920x1080 display gives 768x324. mContext must be an Activity or the cast throws, and a
     * dialog without a window is left unsized.
     */
    public void initDisplay(Context mContext, Dialog add_log_dialog) {

        Display display = ((Activity) mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (add_log_dialog.getWindow() == null) {
            return;
        }
        add_log_dialog.getWindow().setLayout((int) (width * .40), (int) (height * .30));
    }

    /**
     * Runs the save pipeline in a fixed order: type list present, build the leave, query
     * conflicts, date order, other conflicts, type chosen, type rules, and finally call plans.
     * Each failure shows a toast and returns without storing anything.
     */
    private void saveNFA(final int status, EmployeeLeave employeeLeave) throws ParseException {
        if (spinnerLeaveType.getCount() <= 0) {
            Toast.makeText(getContext(), R.string.no_leave_types_available
                    , Toast.LENGTH_LONG).show();
            return;
        }
        final EmployeeLeave newEmployeeLeave = constructLeave(status, employeeLeave);
        // Conflicts are queried before the dates and type are checked, so these lookups also run
        // for a request that is rejected later.
        final EmployeeLeavesRes out = checkDateAndShift(newEmployeeLeave);

        if (datesInvalid(newEmployeeLeave)) {
            Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), R.string.invalid_dates, Toast.LENGTH_LONG).show();
            return;
        } else if (!out.isSuccessful()) {
            Log.i("hereee", "sadasdasdasd");
            Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), out.getErrorMsg().intValue(), Toast.LENGTH_LONG).show();
            return;
        }
        // Read again from the spinner, with the same value constructLeave already set.
        newEmployeeLeave.FKLeaveType = ((Couple) spinnerLeaveType.getSelectedItem()).getIntID();

        // -1 is the id of the placeholder entry, meaning no type was chosen.
        if (newEmployeeLeave.FKLeaveType == -1) {

            if (isLeaveTypeNfa)
                Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), R.string.invalidLeaveType, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), R.string.invalidActivityType, Toast.LENGTH_LONG).show();
            return;
        }

        // Date window, mandatory attachment and duration limits of the chosen type, checked in
        // that order, with the first failure's message shown.
        BooleanAndString booleanAndString = checkNfaRules(newEmployeeLeave);
        if (!booleanAndString.res_boolean) {
            Log.i("hereee", "checkingNFARules");
            Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), booleanAndString.res_string, Toast.LENGTH_LONG).show();
            return;
        }
        // Overlapping call plans do not block the save on their own: if CallPlanDAL allows
        // deleting them, the user is asked to confirm and the save continues only from the OK
        // button.
        if (out.confPlans) {
            final BooleanAndString bool = CallPlanDAL.checkIfCallPlansCanBeDeleted(newEmployeeLeave.StartDate, newEmployeeLeave.EndDate, newEmployeeLeave.FKEmployeeID.toString());

            final ArrayList<?> callPlans = CallPlanDAL.getCallPlansInDateRange(newEmployeeLeave.StartDate, newEmployeeLeave.EndDate, newEmployeeLeave.FKEmployeeID.toString());
            if (!bool.res_boolean) {
                Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), "Conficting call plans.", Toast.LENGTH_LONG).show();
                return;
            }

            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.custom_alertdialog, null);
            final Dialog dialog = new Dialog(getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(dialogView);

            TextView msg = (TextView) dialogView.findViewById(R.id.message);
            // The message joins three string resources around the number of plans found in the
            // leave's date range.
            msg.setText(getStringRes(R.string.thereAre) + callPlans.size() + getStringRes(R.string.visitPlans) + getStringRes(R.string.willBeDeleted));


            TextView title = (TextView) dialogView.findViewById(R.id.dialogTitle);
            title.setText(R.string.Warnning);

            View okBtn = dialogView.findViewById(R.id.okBtn);
            // Confirming deletes the conflicting call plans and saves
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The plans are queried again at click time, so the deletion covers what is in
                    // range at that moment rather than the list counted for the message.
                    CallPlanDAL.deleteBulkOfCallplans(CallPlanDAL.getCallPlansInDateRange(newEmployeeLeave.StartDate, newEmployeeLeave.EndDate, newEmployeeLeave.FKEmployeeID.toString()));

                    saveNFaAfterChecking(out, status, newEmployeeLeave);

                }
            });
            // Sizes the confirmation to 40% by 30% of the host display before it is shown.
            initDisplay(myAccActivity, dialog);


            View closeButton = dialogView.findViewById(R.id.closeButton);

            // Closing cancels the save or submit
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            saveNFaAfterChecking(out, status, newEmployeeLeave);
        }
    }

    /**
     * Persists an already validated leave, then updates every host that shows it. Dismissing first
     * also fires the dismiss listener, so the fragment list is refreshed on top of the explicit
     * refreshList below.
     */
    private void saveNFaAfterChecking(EmployeeLeavesRes out, int status, EmployeeLeave newEmployeeLeave) {
        dismiss();
        EmployeeLeaveDAL.insertEmployeeLeave(newEmployeeLeave);
        if (attachmentsControllerView != null) {
            // Attachments are keyed by the leave's EmployeeLeaveID as it stands after the insert.
            attachmentsControllerView.insertAttachments(newEmployeeLeave.EmployeeLeaveID);
        }
        // Only submitting (status 1) syncs to the server; a draft stays local.
        if (status == 1) {
            syncBackLeaveReq((SyncingActivity) NonFieldFragment.getMyaccountAcctivity());
        }
        refreshList();
        try {
            // When the call-plan path was taken, the success toast is skipped.
            if (!out.confPlans)
                Toast.makeText(NonFieldFragment.getMyaccountAcctivity(), R.string.saved_successfully, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
        // A calendar details host reloads its events and is also refreshed through AddDone, so
        // such a host must implement that interface.
        if (myAccActivity instanceof CalendarDetailsActivity) {
            ((CalendarDetailsActivity) NonFieldFragment.getMyaccountAcctivity()).addEventsAsync();
            ((AddDone) myAccActivity).refresh();
        }
        // Hosts that are not a CalendarActivity make this cast throw, and that exception is
        // swallowed.
        try {
            ((CalendarActivity) NonFieldFragment.getMyaccountAcctivity()).addEventsAsync();
        } catch (Exception e) {
            e.toString();
        }
        dismiss();
    }

    /**
     * Chains the type's rules and stops at the first failure: date window, then mandatory
     * attachment, then duration. Without an attachments view the attachment rule is skipped and
     * the result of the date check carries through.
     */
    private BooleanAndString checkNfaRules(EmployeeLeave newEmployeeLeave) {
        LeaveType leaveType = LeaveTypeDAL.getLeaveTypeByID(newEmployeeLeave.FKLeaveType);

        BooleanAndString isValid = new BooleanAndString();
        isValid.res_boolean = false;
        isValid.res_string = "";

        //IF RULES ARE OK
        isValid = checkNFARulesForDate(newEmployeeLeave, leaveType);

        if (!isValid.res_boolean) {
            return isValid;
        }

        //IF ATTACHMENT MANDATORY CHECK ITS OK IF NOT RETURN ERROR
        if (leaveType.AttachmentMandatory != null && leaveType.AttachmentMandatory) {
            if (attachmentsControllerView != null) {
                if (attachmentsControllerView.isThereAttachments()) {
                    isValid.res_boolean = true;
                } else {
                    isValid.res_boolean = false;
                    isValid.res_string = getStringRes(R.string.attachmentsMandatory);
                }
            }
        }

        if (!isValid.res_boolean) {
            return isValid;
        }

        return isNFADurationValid(newEmployeeLeave, leaveType);
    }

    /**
     * Counts the shifts the leave covers. The day difference comes from ShiftDAL and honours the
     * type's IncludeHolidays and IncludeWeekends. A zero difference counts shifts between the
     * start and end shift directly. Otherwise the first day adds the count after the start shift,
     * each middle day adds shiftsCountsPerDay and the last day adds the count before the end
     * shift. For example, with three shifts a day, a difference of 2, an after-count of 2 and a
     * before-count of 1, the result is 2 + 3 + 1 = 6.
     */
    private int getNoOfLeaveShiftsPerLeave(EmployeeLeave newEmployeeLeave, int shiftsCountsPerDay, LeaveType leaveType) {
        Date endDate = null;
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(newEmployeeLeave.StartDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(newEmployeeLeave.EndDate);
        long dateDiffCompleteDays = ShiftDAL.getNoOfDaysCustomizedForPharmaBetweenTwoDates(newEmployeeLeave.StartDate, newEmployeeLeave.EndDate, leaveType.IncludeHolidays, leaveType.IncludeWeekends);
        if (dateDiffCompleteDays == 0) {
            return ShiftDAL.getshiftsCount(newEmployeeLeave.FKStartShiftID, newEmployeeLeave.FKEndShiftID);
        }
        int shiftsCountPerLeave = 0;
        Date currentDate = new Date();
        endDate = newEmployeeLeave.EndDate;
        /*Loop to Get the number of shifts per leave*/
        for (int counter = 0; counter <= dateDiffCompleteDays; counter++) {
            if (counter == 0) {
                int startShiftAfterDiff = ShiftDAL.getShiftsCountAfter(newEmployeeLeave.FKStartShiftID);
                shiftsCountPerLeave += startShiftAfterDiff;
            } else if (counter != dateDiffCompleteDays) {
                shiftsCountPerLeave += shiftsCountsPerDay;
            } else {
                int endShiftBeforeDiff = ShiftDAL.getShiftsCountBefore(newEmployeeLeave.FKEndShiftID);
                shiftsCountPerLeave += endShiftBeforeDiff;
            }
        }
        return shiftsCountPerLeave;
    }

    /**
     * Checks the shift count against the type's limit, where -1 means unlimited. When shifts are
     * allowed, any count up to the limit passes. When they are not, the count must also be a whole
     * number of days.
     */
    private BooleanAndString isNFADurationValid(EmployeeLeave newEmployeeLeave, LeaveType leaveType) {
        BooleanAndString isValid = new BooleanAndString();
        int noOfShiftsPerLeave = getNoOfLeaveShiftsPerLeave(newEmployeeLeave, shiftsCountsPerDay, leaveType);
        int allowedShiftsPerLeave = getMaxNumberOfShiftsAllowed(leaveType);

        if (leaveType.AllowShifts == null || leaveType.AllowShifts) {
            if (allowedShiftsPerLeave == -1) {
                isValid.res_boolean = true;
            } else {
                if (noOfShiftsPerLeave <= allowedShiftsPerLeave) {
                    isValid.res_boolean = true;
                } else {
                    isValid.res_boolean = false;

                    if (leaveType.MaxDays != null && leaveType.MaxShifts != null) {
                        // The error text depends on which limits the type defines: days and
                        // shifts, days only, or shifts only.
                        isValid.res_string = getStringRes(R.string.invalidDuration)
                                + leaveType.MaxDays
                                + getStringRes(R.string.days)
                                + getStringRes(R.string.invalidDurationComplete)
                                + leaveType.MaxShifts
                                + getStringRes(R.string.shiftss);
                    } else if (leaveType.MaxDays != null) {
                        isValid.res_string = getStringRes(R.string.invalidDuration)
                                + leaveType.MaxDays
                                + getStringRes(R.string.days);
                    } else {
                        isValid.res_string = getStringRes(R.string.invalidDurationCompletePerShiftsonly)
                                + leaveType.MaxShifts
                                + getStringRes(R.string.shiftss);
                    }
                }
            }
        } else {
            // With three shifts a day, 6 shifts pass this test and 5 fail with noShiftsAllowed; a
            // per-day count of zero would make this modulo throw ArithmeticException.
            if (noOfShiftsPerLeave % shiftsCountsPerDay == 0) {
                if (allowedShiftsPerLeave == -1) {
                    isValid.res_boolean = true;
                } else {
                    if (noOfShiftsPerLeave <= allowedShiftsPerLeave) {
                        isValid.res_boolean = true;
                    } else {
                        isValid.res_boolean = false;
                        // The limit is reported in days; for example, an allowance of 15 shifts at
                        // 3 a day is shown as 5 days.
                        isValid.res_string = getStringRes(R.string.invalidDuration)
                                + (allowedShiftsPerLeave / shiftsCountsPerDay)
                                + getStringRes(R.string.days);
                    }
                }
            } else {
                isValid.res_boolean = false;
                isValid.res_string = getStringRes(R.string.noShiftsAllowed);
            }
        }

        return isValid;
    }

    /**
     * Converts the type's MaxDays and MaxShifts into one shift allowance, with -1 for no limit.
     * Boolean.FALSE.equals treats a null AllowShifts as allowed. For example, MaxDays 2 and
     * MaxShifts 1 at 3 shifts a day give 2 * 3 + 1 = 7; MaxDays 5 with shifts disallowed gives 15.
     */
    private int getMaxNumberOfShiftsAllowed(LeaveType leaveType) {

        // No limit when neither value is set, or when only MaxShifts is set but shifts are
        // disallowed, so the shift cap cannot apply.
        if ((leaveType.MaxDays == null && leaveType.MaxShifts == null) ||
                (leaveType.MaxDays == null && Boolean.FALSE.equals(leaveType.AllowShifts))) {
            return -1;
        } else if (leaveType.MaxShifts != null && leaveType.MaxDays != null && !Boolean.FALSE.equals(leaveType.AllowShifts)) {
            return (leaveType.MaxDays * shiftsCountsPerDay) + leaveType.MaxShifts;
        } else if (leaveType.MaxShifts != null && !Boolean.FALSE.equals(leaveType.AllowShifts)) {
            return leaveType.MaxShifts;
        } else
            return leaveType.MaxDays * shiftsCountsPerDay;
    }

    /**
     * Applies the past-date rule or the future-date rule depending on whether the start day is
     * before today. Past requests need AllowPast and, if set, must fall within MinPastDate days.
     * Future requests need AllowFuture and must fall within whichever of MinFutureDate and
     * MaxFutureDate are set.
     */
    private BooleanAndString checkNFARulesForDate(EmployeeLeave newEmployeeLeave, LeaveType leaveType) {
        boolean isPast = isPastNfa(newEmployeeLeave);
        BooleanAndString isValid = new BooleanAndString();
        if (isPast) {
            if (leaveType.AllowPast) {
                if (leaveType.MinPastDate != null) {
                    isValid = isValidDate(newEmployeeLeave, isPast, leaveType.MinPastDate, null);
                } else {
                    isValid.res_boolean = true;
                }
            } else {
                isValid.res_boolean = false;
                isValid.res_string = getStringRes(R.string.pastNotAllowed);
            }
        } else {
            // All three branches pass both bounds; isValidDate then chooses its test from which of
            // them are non-null.
            if (leaveType.AllowFuture) {
                if (leaveType.MinFutureDate != null && leaveType.MaxFutureDate != null) {
                    isValid = isValidDate(newEmployeeLeave, isPast, leaveType.MinFutureDate, leaveType.MaxFutureDate);
                } else if (leaveType.MinFutureDate != null) {
                    isValid = isValidDate(newEmployeeLeave, isPast, leaveType.MinFutureDate, leaveType.MaxFutureDate);
                } else if (leaveType.MaxFutureDate != null) {
                    isValid = isValidDate(newEmployeeLeave, isPast, leaveType.MinFutureDate, leaveType.MaxFutureDate);
                } else {
                    isValid.res_boolean = true;
                }
            } else {
                isValid.res_boolean = false;
                isValid.res_string = getStringRes(R.string.futureNotAllowed);
            }
        }

        return isValid;
    }

    /**
     * Compares the start against midnight cut-offs counted from the current date. In the past
     * branch minimum must be non-null, and in the last branch maximum must be non-null;
     * checkNFARulesForDate only calls it in those cases.
     */
    private BooleanAndString isValidDate(EmployeeLeave newEmployeeLeave, boolean isPast, Integer minimum, Integer maximum) {
        BooleanAndString isValid = new BooleanAndString();
        if (isPast) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(DateUtil.getCurrentDate());
            // Past cut-off: with today as day 10 and minimum 3, the cut-off is day 7 at 00:00, and
            // the start must be strictly after it, so day 7 at 08:00 passes.
            cal.add(Calendar.DATE, -minimum);
            DateUtil.clearTime(cal);
            if (newEmployeeLeave.StartDate.getTime() > cal.getTime().getTime()) {
                isValid.res_boolean = true;
            } else {
                isValid.res_boolean = false;
                isValid.res_string = getStringRes(R.string.invalidPastDate)
                        + minimum
                        + getStringRes(R.string.days)
                        + getStringRes(R.string.fromCurrent);
            }
        } else if (minimum != null && maximum != null) {
            Calendar minCalender = Calendar.getInstance();
            minCalender.setTime(DateUtil.getCurrentDate());
            minCalender.add(Calendar.DATE, minimum);
            DateUtil.clearTime(minCalender);
            Calendar maxCalender = Calendar.getInstance();
            maxCalender.setTime(DateUtil.getCurrentDate());
            // Adding one extra day makes the whole last allowed day count: with today as day 10,
            // minimum 2 and maximum 5, starts from day 12 00:00 up to day 16 00:00 pass.
            maxCalender.add(Calendar.DATE, maximum+1);
            DateUtil.clearTime(maxCalender);
            if ((newEmployeeLeave.StartDate.getTime() >= minCalender.getTime().getTime()) && newEmployeeLeave.StartDate.getTime() <= maxCalender.getTime().getTime()) {
                isValid.res_boolean = true;
            } else {
                isValid.res_boolean = false;
                isValid.res_string = getStringRes(R.string.invalidFutureDate)
                        + minimum
                        + getStringRes(R.string.and)
                        + maximum
                        + getStringRes(R.string.days)
                        + getStringRes(R.string.fromCurrent);
            }
        } else if (minimum != null) {
            Calendar minCalender = Calendar.getInstance();
            minCalender.setTime(DateUtil.getCurrentDate());
            minCalender.add(Calendar.DATE, minimum);
            DateUtil.clearTime(minCalender);
            // Strictly after the cut-off: with minimum 2, a start at exactly 00:00 on day 12
            // fails, while a start at 08:00 that day passes.
            if (newEmployeeLeave.StartDate.getTime() > minCalender.getTime().getTime()) {
                isValid.res_boolean = true;
            } else {
                isValid.res_boolean = false;
                isValid.res_string = getStringRes(R.string.invalidFutureDatemin)
                        + minimum
                        + getStringRes(R.string.days)
                        + getStringRes(R.string.fromCurrent)
                        + getStringRes(R.string.andAbove);
            }
        } else {
            Calendar maxCalender = Calendar.getInstance();
            maxCalender.setTime(DateUtil.getCurrentDate());
            // Only an upper bound here; with maximum 5 and today as day 10, starts up to day 16
            // 00:00 pass.
            maxCalender.add(Calendar.DATE, maximum+1);
            DateUtil.clearTime(maxCalender);
            if (newEmployeeLeave.StartDate.getTime() <= maxCalender.getTime().getTime()) {
                isValid.res_boolean = true;
            } else {
                isValid.res_boolean = false;
                isValid.res_string = getStringRes(R.string.invalidFutureDateMax)
                        + maximum
                        + getStringRes(R.string.days)
                        + getStringRes(R.string.fromCurrent)
                        + getStringRes(R.string.andLess);
            }
        }
        return isValid;
    }

    /**
     * Resolves strings through the dialog's own context, which is used to build every validation
     * message.
     */
    private String getStringRes(int msg) {
        return getContext().getResources().getString(msg);
    }

    private boolean isPastNfa(EmployeeLeave newEmployeeLeave) {
        // Both sides have their time removed, so a request starting today counts as future, not
        // past.
        return DateUtil.removeTime(newEmployeeLeave.StartDate).getTime() < DateUtil.getCurrentDateWithoutTime().getTime();
    }

    /**
     * Marks a leave cancelled whatever status is passed in: status 4, the current time as
     * DateCancelled and the current system user as canceller, then saves it.
     */
    public static void saveCancelledNFA(int status, EmployeeLeave newEmployeeLeave) throws ParseException {
        newEmployeeLeave.Status = 4;
        newEmployeeLeave.DateCancelled = new Date();
        newEmployeeLeave.FK_CanceledByID = SystemUserDAL.getSystemUserID();
        newEmployeeLeave.save();
        newEmployeeLeave.save();
    }

    private void setButtonDates(EmployeeLeave currentEmployeeLeave, Button startbutton, Button endButton) {
        // A stored request shows its own dates; otherwise initDate is used only under a calendar
        // details host, and today is used elsewhere. In both of these cases the end button copies
        // the start.
        if (currentEmployeeLeave != null) {
            startbutton.setText(DateUtil.formatUIDate(currentEmployeeLeave.StartDate));
            endButton.setText(DateUtil.formatUIDate(currentEmployeeLeave.EndDate));
        } else if (initDate != null && myAccActivity instanceof CalendarDetailsActivity) {
            startbutton.setText(DateUtil.formatUIDate(initDate));
            endButton.setText(startbutton.getText());
        } else {
            startbutton.setText(DateUtil.formatUIDate(Calendar.getInstance()));
            endButton.setText(startbutton.getText());
        }
    }

    /**
     * Sets the title and sizes the window from the host activity's display, using the two
     * percentage constants.
     */
    void setDialogLayoutAndSize(String title) {
        setTitle(title);
        Display display = NonFieldFragment.getMyaccountAcctivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (getWindow() != null) {
            getWindow().setLayout((int) (width * DIALOGWIDTHPERCENTAGE), (int) (height * DIALOGHEIGHTPERCENTAGE));
        }
    }

    /**
     * Sizes the window to wrap its content and centres it; the current attributes are copied first
     * so the other window settings are kept.
     */
    void setDialogLayoutAndSizeEnhanced(String title) {
        setTitle(title);
        WindowManager.LayoutParams wmlp;
        wmlp = new WindowManager.LayoutParams();
        wmlp.copyFrom(getWindow().getAttributes());
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;
        getWindow().setAttributes(wmlp);
    }

    /**
     * Opens a picker on the given day; Calendar months and DatePickerDialog months are both
     * zero-based, so no adjustment is needed.
     */
    private void showDatePickerDialog(Calendar cal, String title, DatePickerDialog.OnDateSetListener dateSetListener) {
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(NonFieldFragment.getMyaccountAcctivity(), dateSetListener, year, month, day);
        dialog.updateDate(year, month, day);
        dialog.show();
        // The buttons are looked up only after show(), because an AlertDialog creates its buttons
        // when it is shown; each is still null-checked before its background is set to white.
        Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setBackgroundColor(
                    myAccActivity.getResources().getColor(R.color.white)
            );
        }
        Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setBackgroundColor(
                    myAccActivity.getResources().getColor(R.color.white)
            );
        }
        Button neutralButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (neutralButton != null) {
            neutralButton.setBackgroundColor(
                    myAccActivity.getResources().getColor(R.color.white)
            );
        }
        dialog.setTitle(title);
    }

    private void initAttachementsButton() {
    }

    /**
     * Callback for the dialog's host: refresh is called after deleting, after the save button
     * runs, and from saveNFaAfterChecking when the host is a calendar details activity.
     */
    public interface AddDone {
        void refresh();

        void AddPhoto();
    }
}
