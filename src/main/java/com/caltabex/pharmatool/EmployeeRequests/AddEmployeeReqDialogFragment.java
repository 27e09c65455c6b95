/*
 * Collects a new employee request in a dialog: a description, a type from a spinner, optional
 * request and target dates from date dialogs, and attachments when the entity record allows them.
 * onCreateDialog inflates the layout, and initUI finds the views and wires the buttons, pickers,
 * spinner and attachment view. The picker listeners store the chosen dates in fields, and
 * validation and construction later read the target date. Submit validates the input, builds and
 * saves a new EmployeeRequest, inserts attachments under its ID, notifies the hoster and
 * dismisses. onResume sizes the window to a share of the screen, and onActivityResult passes
 * results on to the attachment view.
 */
package com.caltabex.pharmatool.EmployeeRequests;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.Objects.EmployeeRequest;
import com.caltabex.pharmatool.DAL.Objects.Entity;
import com.caltabex.pharmatool.DAL.Objects.TypeLookup;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.DAL.TypeLookupDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.util.BooleanAndString;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class AddEmployeeReqDialogFragment extends DialogFragment {

    /**
     * Fractions of the display size applied in initDisplaySize; on a 1080 by 1920 pixel display
     * the window becomes 540 wide and 1440 tall, with each product truncated to int.
     */
    private final static double DIALOGWIDTHPERCENTAGE = 0.5;
    private final static double DIALOGHEIGHTPERCENTAGE = 0.75;

    private TextView dialogTitle;
    private EditText textViewDesc;
    private Spinner spinnerType;
    private Button reqDate;
    private Button targetDelvDate;
    /**
     * Set by the picker listeners and cleared to null by each picker's Discard button; null means
     * no date was chosen, which the target-date check accepts.
     */
    private Date selectedRequestDate, selectedTargetDate;
    private Button closeButton;
    private Button submitButton;
    private AttachmentsControllerView attachmentsControllerView;

    /**
     * Receiver of onEmployeeReqAdded; it stays null when neither the constructor argument nor a
     * target fragment supplies one, and the submit handler checks for that.
     */
    EmployeeRequestsEventsInterface hoster;

    /**
     * The hoster receives onEmployeeReqAdded after every successful save. A dialog the framework
     * restores takes its target fragment as the hoster.
     */
    public AddEmployeeReqDialogFragment(EmployeeRequestsEventsInterface hoster) {
        this.hoster = hoster;
    }

    /**
     * Public no-argument constructor the Android framework uses to re-create the fragment; hoster
     * starts null here and is resolved in onCreateDialog.
     */
    public AddEmployeeReqDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast throws ClassCastException if the target fragment does not implement
        // EmployeeRequestsEventsInterface; a missing target fragment leaves hoster null.
        if (hoster == null)
            hoster = (EmployeeRequestsEventsInterface) getTargetFragment();
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because the AlertDialog supplies the container once the view
        // is set on the builder.
        View dialogView = inflater.inflate(R.layout.dialog_add_emp_req, null);

        initUI(dialogView);
        builder.setView(dialogView);
        dialog = builder.create();
        // A tap outside the window does not close it, so typed input is not lost by a stray touch;
        // the close button dismisses explicitly.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, after the dialog and its window exist, so the size is applied once
        // the window is available and again on each later resume.
        initDisplaySize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The attachment view is given this fragment in initAttachmentsController, and results
        // arriving here are passed to it unchanged.
        attachmentsControllerView.onActivtyRes(requestCode, resultCode, data);
    }

    private void initUI(View dialogView) {
        dialogTitle = dialogView.findViewById(R.id.dialogTitle);
        textViewDesc = dialogView.findViewById(R.id.textViewDesc);
        dialogTitle.setText(R.string.newEmpReq);
        spinnerType = dialogView.findViewById(R.id.spinnerType);
        reqDate = dialogView.findViewById(R.id.reqDate);
        targetDelvDate = dialogView.findViewById(R.id.targetDelvDate);
        closeButton = dialogView.findViewById(R.id.closeButton);
        submitButton = dialogView.findViewById(R.id.submitButton);

        // These run after every findViewById above because each one sets listeners or adapters on
        // those fields; called earlier, they would find the fields still null.
        initDateButtons();
        initActionButtons();
        initTypeSppinner();
        // Uses attachment type 2 and entity ID 7, the same entity ID whose type lookups fill the
        // spinner.
        this.initAttachmentsController(dialogView, 2, 7);
    }

    private void initTypeSppinner() {
        // Loads the types for entity 7 and inserts a placeholder at index 0 with TypeID -1 and the
        // selectType label. checkOnRulesAndValidation rejects position 0, so the user must pick a
        // real type. The list returned by the DAL is modified in place.
        ArrayList<TypeLookup> types = TypeLookupDAL.getByEntityID(7);
        TypeLookup selectType = new TypeLookup();
        selectType.TypeName = getActivity().getResources().getString(R.string.selectType);
        selectType.TypeID = -1;
        types.add(0, selectType);
        // The raw ArrayAdapter shows each TypeLookup through its toString, both in the closed
        // spinner and in the dropdown.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, types);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(spinnerArrayAdapter);
    }

    private void initAttachmentsController(View view, int attchmentsType, Integer parentID) {
        // Looks up the entity record by parentID. With no record the method returns early and
        // attachmentsControllerView stays null, which the submit handler checks before inserting
        // attachments.
        Entity entity = (Entity) new Entity().loadByPrimaryKey2(parentID);

        if (entity == null)
            return;

        //hide attachments in case of attachments are not allowed
        if (!entity.Attachments) {
            if (view != null)
                ((View) view.findViewById(R.id.tableRowExpensePhoto)).setVisibility(View.GONE);
        } else {
            if (view != null) {
                // Passes a null parent GUID because the request's ID is generated only in
                // constructEmployeeReq at submit; the attachment view receives that ID afterwards
                // through insertAttachments.
                attachmentsControllerView = (AttachmentsControllerView) view.findViewById(R.id.attachmentsControllerView);
                attachmentsControllerView.initAttachmentsController(attchmentsType, parentID, null, getActivity(), this);
            }
        }
    }

    private void initActionButtons() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BooleanAndString booleanAndString = checkOnRulesAndValidation();
                // Dismissal and hoster notification happen only after a successful save;
                // attachments are inserted only after a successful save, keyed by the new
                // request's ID.
                if (booleanAndString.res_boolean) {
                    EmployeeRequest employeeRequest = constructEmployeeReq();
                    // When save returns false, the dialog stays open with all input intact, so the
                    // user can submit again.
                    boolean saved = employeeRequest.save();
                    if (saved) {
                        if (attachmentsControllerView != null)
                            attachmentsControllerView.insertAttachments(employeeRequest.EmployeeRequestID);
                        Toast.makeText(getActivity(), "done", Toast.LENGTH_LONG).show();
                        if (hoster != null)
                            hoster.onEmployeeReqAdded();
                        dismiss();
                    } else {
                        Toast.makeText(getActivity(), "error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Only checkOnDates sets res_string, so a past target date shows its own
                    // message. An empty description or an unselected type, with no date problem,
                    // falls back to the mandatory-fields message.
                    if (booleanAndString.res_string != null && !booleanAndString.res_string.isEmpty()) {
                        Toast.makeText(getActivity(), booleanAndString.res_string, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.checkOnMandatoryFields, Toast.LENGTH_LONG).show();
                    }
                }
            }


        });
    }

    /**
     * Starts from the date check's result, and the description and type checks can only clear
     * res_boolean, never set it, so a date message survives. Example: a past target date plus an
     * empty description gives false with the invalid-target-date text.
     */
    private BooleanAndString checkOnRulesAndValidation() {
        BooleanAndString booleanAndString = new BooleanAndString();
        booleanAndString = checkOnDates();

        // Only an empty string fails; a description made only of spaces counts as filled.
        if (textViewDesc.getText() == null || textViewDesc.getText().toString().isEmpty()) {
            booleanAndString.res_boolean = false;
        }

        int selectedTypeIndex = spinnerType.getSelectedItemPosition();
        if (selectedTypeIndex == 0) {
            booleanAndString.res_boolean = false;
        }

        return booleanAndString;
    }

    /**
     * The target date is optional: when none is chosen, the result stays true with no message.
     */
    private BooleanAndString checkOnDates() {
        BooleanAndString booleanAndString = new BooleanAndString();
        booleanAndString.res_boolean = true;
        if (selectedTargetDate != null) {
            Date selectedTargetDateWithoutTime = DateUtil.removeTime(selectedTargetDate);
            Date currentDat = DateUtil.getCurrentDateWithoutTime();

            // A target earlier than the current date fails, setting res_boolean false and the
            // invalidTargetDate message that the submit handler shows.
            if (selectedTargetDateWithoutTime.getTime() < currentDat.getTime()) {
                booleanAndString.res_boolean = false;
                booleanAndString.res_string = getString(R.string.invalidTargetDate);
            }
        }
        return booleanAndString;
    }

    /**
     * Builds the record to save. Its ID is a fresh random UUID string, which the submit handler
     * also uses to key attachments. DateAdded is the current moment, both user IDs come from
     * SystemUserDAL, and the status is Pending. It is called only after validation passes, so the
     * selected spinner item is a real type, not the -1 placeholder.
     */
    private EmployeeRequest constructEmployeeReq() {
        EmployeeRequest employeeRequest = new EmployeeRequest();
        employeeRequest.RequestDescription = textViewDesc.getText().toString();
        employeeRequest.TargetDate = selectedTargetDate;
        employeeRequest.DateAdded = new Date();
        employeeRequest.EmployeeRequestID = UUID.randomUUID().toString();
        employeeRequest.FK_AddedByID = SystemUserDAL.getSystemUserID();
        employeeRequest.FK_EmployeeID = SystemUserDAL.getEmployeeID();
        TypeLookup selectedType = (TypeLookup) spinnerType.getSelectedItem();
        employeeRequest.FK_TypeID = selectedType.TypeID;
        employeeRequest.ApprovalStatus = PharmaConstants.EmployeeReqStatus.Pending.code;
        return employeeRequest;
    }

    private void initDateButtons() {

        initreqDatePicker();

        initTargetDatePicker();

    }

    private void initreqDatePicker() {
        // The picker is created once per dialog with today's date. The click handler resets it to
        // that captured date before each show, so reopening starts from today rather than from the
        // last pick.
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog currentDatePicker = new DatePickerDialog(getActivity(), reeqDateSetListener, year, month, day);
        currentDatePicker.updateDate(year, month, day);
        currentDatePicker.setTitle("");

        reqDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the negative button on each open with Discard, which restores the
                // button's default label and clears selectedRequestDate.
                currentDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Discard", (dialog, id) -> {
                    // Button Is Clicked
                    if (id == DialogInterface.BUTTON_NEGATIVE) {
                        reqDate.setText(R.string.reqDate);
                        selectedRequestDate = null;
                    }
                });
                currentDatePicker.updateDate(year, month, day);
                currentDatePicker.show();
            }
        });
    }

    /**
     * Mirrors the request-date picker; Discard here clears selectedTargetDate, which also removes
     * the past-date check from validation.
     */
    private void initTargetDatePicker() {
        Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog currentDatePicker = new DatePickerDialog(getActivity(), targetDateListener, year, month, day);
        currentDatePicker.updateDate(year, month, day);
        currentDatePicker.setTitle("");
        targetDelvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Discard", (dialog, id) -> {
                    // Button Is Clicked
                    if (id == DialogInterface.BUTTON_NEGATIVE) {
                        targetDelvDate.setText(R.string.targetDelvDate);
                        selectedTargetDate = null;
                    }
                });
                currentDatePicker.updateDate(year, month, day);
                currentDatePicker.show();
            }
        });
    }

    private void initDisplaySize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The dialog or its window can be absent; in that case the size is left unchanged.
        if (getDialog() == null || getDialog().getWindow() == null)
            return;

        getDialog().getWindow().setLayout((int) (width * DIALOGWIDTHPERCENTAGE), (int) (height * DIALOGHEIGHTPERCENTAGE));
    }

    /**
     * Calendar.getInstance holds the current time, and set with year, month and day keeps its hour
     * and minute, so the stored Date is the chosen day at the moment of picking. The month is
     * zero-based, as DatePicker reports it.
     */
    private final DatePickerDialog.OnDateSetListener reeqDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.set(year, month, dayOfMonth);
            reqDate.setText(DateUtil.formatUIDate(selectedCalendar));
            selectedRequestDate = new Date(selectedCalendar.getTimeInMillis());
        }
    };

    /**
     * Same conversion as the request-date listener, but it feeds selectedTargetDate, which
     * checkOnDates and constructEmployeeReq read.
     */
    private final DatePickerDialog.OnDateSetListener targetDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.set(year, month, dayOfMonth);
            targetDelvDate.setText(DateUtil.formatUIDate(selectedCalendar));
            selectedTargetDate = new Date(selectedCalendar.getTimeInMillis());
        }
    };
}
