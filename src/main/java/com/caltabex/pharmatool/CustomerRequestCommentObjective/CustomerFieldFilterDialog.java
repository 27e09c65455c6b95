package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.Objects.TypeLookup;
import com.caltabex.pharmatool.DAL.TypeLookupDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Filter dialog of the customer request (8), comment (9) and objective (10) lists. It edits a copy
 * of the options it is given and hands the new options to the hoster on apply; clear hands back
 * nothing and lets the hoster reset its options.
 */
public class CustomerFieldFilterDialog extends DialogFragment {

    private static final int REQ_FROM = 0, REQ_TO = 1, TARGET_FROM = 2, TARGET_TO = 3;

    private CustomerFieldEventsInterface hoster;
    private Integer FK_EntityID;
    private int Fragment_Place;
    private CustomerReqFilterOptions reqFilterOptions;
    private CustomerCommentFilterOptions commentFilterOptions;
    private CustomerObjectiveFilterOptions objectiveFilterOptions;

    private EditText descEditText;
    private EditText costEditText;
    private Spinner typeSpinner;
    private Spinner statusSpinner;
    private Spinner reqByCustomerSpinner;
    private final Button[] dateButtons = new Button[4];
    private final Date[] dates = new Date[4];
    private ArrayList<TypeLookup> types;

    public CustomerFieldFilterDialog(CustomerFieldEventsInterface hoster, CustomerReqFilterOptions filterOptions, Integer FK_EntityID, int Fragment_Place) {
        this.hoster = hoster;
        this.reqFilterOptions = filterOptions == null ? new CustomerReqFilterOptions() : filterOptions;
        this.FK_EntityID = FK_EntityID;
        this.Fragment_Place = Fragment_Place;
    }

    public CustomerFieldFilterDialog(CustomerFieldEventsInterface hoster, CustomerCommentFilterOptions filterOptions, Integer FK_EntityID, int Fragment_Place) {
        this.hoster = hoster;
        this.commentFilterOptions = filterOptions == null ? new CustomerCommentFilterOptions() : filterOptions;
        this.FK_EntityID = FK_EntityID;
        this.Fragment_Place = Fragment_Place;
    }

    public CustomerFieldFilterDialog(CustomerFieldEventsInterface hoster, CustomerObjectiveFilterOptions filterOptions, Integer FK_EntityID, int Fragment_Place) {
        this.hoster = hoster;
        this.objectiveFilterOptions = filterOptions == null ? new CustomerObjectiveFilterOptions() : filterOptions;
        this.FK_EntityID = FK_EntityID;
        this.Fragment_Place = Fragment_Place;
    }

    public CustomerFieldFilterDialog() {
    }

    /**
     * A dialog the framework re-creates takes its target fragment as the hoster, and its entity,
     * place and options from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (hoster == null && savedInstanceState != null) {
            hoster = (CustomerFieldEventsInterface) getTargetFragment();
            FK_EntityID = savedInstanceState.getInt("FK_EntityID");
            Fragment_Place = savedInstanceState.getInt("Fragment_Place");
            reqFilterOptions = (CustomerReqFilterOptions) savedInstanceState.getSerializable("reqFilterOptions");
            commentFilterOptions = (CustomerCommentFilterOptions) savedInstanceState.getSerializable("commentFilterOptions");
            objectiveFilterOptions = (CustomerObjectiveFilterOptions) savedInstanceState.getSerializable("objectiveFilterOptions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("FK_EntityID", FK_EntityID);
        outState.putInt("Fragment_Place", Fragment_Place);
        outState.putSerializable("reqFilterOptions", reqFilterOptions);
        outState.putSerializable("commentFilterOptions", commentFilterOptions);
        outState.putSerializable("objectiveFilterOptions", objectiveFilterOptions);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_customer_field_filter, null);
        initUI(dialogView);
        builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void initUI(View view) {
        ((TextView) view.findViewById(R.id.dialogTitle)).setText(R.string.filter);
        descEditText = view.findViewById(R.id.descEditText);
        costEditText = view.findViewById(R.id.costEditText);
        typeSpinner = view.findViewById(R.id.typeSpinner);
        statusSpinner = view.findViewById(R.id.statusSpinner);
        reqByCustomerSpinner = view.findViewById(R.id.reqByCustomerSpinner);
        dateButtons[REQ_FROM] = view.findViewById(R.id.reqDateFrom);
        dateButtons[REQ_TO] = view.findViewById(R.id.reqDateTo);
        dateButtons[TARGET_FROM] = view.findViewById(R.id.targetDateFrom);
        dateButtons[TARGET_TO] = view.findViewById(R.id.targetDateTo);

        boolean isRequest = FK_EntityID == 8;
        boolean isObjective = FK_EntityID == 10;
        view.findViewById(R.id.targetDateRow).setVisibility(isRequest || isObjective ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.costRow).setVisibility(isRequest ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.reqByCustomerRow).setVisibility(isRequest ? View.VISIBLE : View.GONE);
        // The listing-all screen picks the status from its side menu, so the dialog leaves it be.
        boolean showStatus = (isRequest || isObjective) && Fragment_Place != CustomerReqCommentObjFragment.InsideListingAll;
        view.findViewById(R.id.statusRow).setVisibility(showStatus ? View.VISIBLE : View.GONE);

        initTypeSpinner();
        initStatusSpinner();
        ArrayAdapter<String> yesNo = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.all), getString(R.string.yes), getString(R.string.no)});
        yesNo.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reqByCustomerSpinner.setAdapter(yesNo);

        fillFromOptions();
        initDateButtons(getActivity(), dateButtons, dates);

        view.findViewById(R.id.applyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });
        initClearAndClose(this, view, new Runnable() {
            @Override
            public void run() {
                hoster.onClearFilter();
            }
        });
    }

    private void initTypeSpinner() {
        types = initTypeSpinner(getActivity(), typeSpinner, FK_EntityID);
    }

    private void initStatusSpinner() {
        initStatusSpinner(getActivity(), statusSpinner, FK_EntityID == 10 ? R.array.ObjectiveReqStatus : R.array.CustReqStatus);
    }

    /**
     * Fills the spinner with the entity's types after an "all types" item (TypeID -1), and returns
     * its items.
     */
    public static ArrayList<TypeLookup> initTypeSpinner(Activity activity, Spinner spinner, int entityID) {
        ArrayList<TypeLookup> types = TypeLookupDAL.getByEntityID(entityID);
        TypeLookup allTypes = new TypeLookup();
        allTypes.TypeName = activity.getString(R.string.all_types);
        allTypes.TypeID = -1;
        types.add(0, allTypes);
        ArrayAdapter<TypeLookup> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return types;
    }

    /**
     * Fills the spinner with "all statuses" and the status array. The status codes are the
     * positions in the status arrays, so item i + 1 is code i.
     */
    public static void initStatusSpinner(Activity activity, Spinner spinner, int statusArray) {
        ArrayList<String> items = new ArrayList<>();
        items.add(activity.getString(R.string.AllStatuses));
        items.addAll(Arrays.asList(activity.getResources().getStringArray(statusArray)));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Selects the type (from initTypeSpinner's items) and the status code, where they are set.
     */
    public static void select(Spinner typeSpinner, ArrayList<TypeLookup> types, TypeLookup type, Spinner statusSpinner, Integer status) {
        if (type != null)
            for (int i = 1; i < types.size(); i++)
                if (types.get(i).TypeID.equals(type.TypeID))
                    typeSpinner.setSelection(i);
        if (status != null && status + 1 < statusSpinner.getCount())
            statusSpinner.setSelection(status + 1);
    }

    /**
     * Clear runs clear and closes the dialog; Close only closes it.
     */
    public static void initClearAndClose(final DialogFragment dialog, View view, final Runnable clear) {
        view.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear.run();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void fillFromOptions() {
        String description = null;
        TypeLookup type = null;
        Integer status = null;
        if (reqFilterOptions != null) {
            description = reqFilterOptions.description;
            type = reqFilterOptions.typeLookup;
            status = reqFilterOptions.approvalStatus;
            dates[REQ_FROM] = reqFilterOptions.reqDateFrom;
            dates[REQ_TO] = reqFilterOptions.reqDateTo;
            dates[TARGET_FROM] = reqFilterOptions.targetDelviryDateFrom;
            dates[TARGET_TO] = reqFilterOptions.targetDelviryDateTo;
            if (reqFilterOptions.budgetryCost != null)
                costEditText.setText(String.valueOf(reqFilterOptions.budgetryCost));
            if (reqFilterOptions.isRequestedByCustomer != null)
                reqByCustomerSpinner.setSelection(reqFilterOptions.isRequestedByCustomer ? 1 : 2);
        } else if (objectiveFilterOptions != null) {
            description = objectiveFilterOptions.description;
            type = objectiveFilterOptions.typeLookup;
            status = objectiveFilterOptions.approvalStatus;
            dates[REQ_FROM] = objectiveFilterOptions.reqDateFrom;
            dates[REQ_TO] = objectiveFilterOptions.reqDateTo;
            dates[TARGET_FROM] = objectiveFilterOptions.targetDelviryDateFrom;
            dates[TARGET_TO] = objectiveFilterOptions.targetDelviryDateTo;
        } else {
            description = commentFilterOptions.CommentText;
            type = commentFilterOptions.typeLookup;
            dates[REQ_FROM] = commentFilterOptions.reqDateFrom;
            dates[REQ_TO] = commentFilterOptions.reqDateTo;
        }
        descEditText.setText(description);
        select(typeSpinner, types, type, statusSpinner, status);
    }

    /**
     * Date buttons in from/to pairs (request dates, then target dates): each opens a date picker
     * whose negative button clears the date, and shows its date or its from/to label.
     */
    public static void initDateButtons(final Activity activity, final Button[] buttons, final Date[] dates) {
        for (int i = 0; i < buttons.length; i++) {
            final int index = i;
            showDate(buttons, dates, index);
            buttons[index].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Calendar calendar = Calendar.getInstance();
                    if (dates[index] != null)
                        calendar.setTime(dates[index]);
                    DatePickerDialog picker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(android.widget.DatePicker datePicker, int year, int month, int day) {
                            Calendar selected = Calendar.getInstance();
                            selected.set(year, month, day);
                            dates[index] = DateUtil.removeTime(selected.getTime());
                            showDate(buttons, dates, index);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    picker.setButton(DatePickerDialog.BUTTON_NEGATIVE, activity.getString(R.string.clear), (dialog, which) -> {
                        dates[index] = null;
                        showDate(buttons, dates, index);
                    });
                    picker.show();
                }
            });
        }
    }

    private static void showDate(Button[] buttons, Date[] dates, int index) {
        if (dates[index] == null)
            buttons[index].setText(index % 2 == 0 ? R.string.fromDate : R.string.toDate);
        else
            buttons[index].setText(DateUtil.formatUIDate(dates[index]));
    }

    /**
     * False, after telling the user, when a from date of initDateButtons' pairs is after its to
     * date.
     */
    public static boolean datesInOrder(Activity activity, Date[] dates) {
        if ((dates[REQ_FROM] != null && dates[REQ_TO] != null && dates[REQ_FROM].after(dates[REQ_TO]))
                || (dates[TARGET_FROM] != null && dates[TARGET_TO] != null && dates[TARGET_FROM].after(dates[TARGET_TO]))) {
            Toast.makeText(activity, R.string.fromDateAfterToDate, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void applyFilter() {
        if (!datesInOrder(getActivity(), dates))
            return;
        String description = descEditText.getText().toString().trim();
        if (description.isEmpty())
            description = null;
        TypeLookup type = typeSpinner.getSelectedItemPosition() > 0 ? (TypeLookup) typeSpinner.getSelectedItem() : null;
        int statusPosition = statusSpinner.getSelectedItemPosition();

        switch (FK_EntityID) {
            case 8: {
                CustomerReqFilterOptions options = new CustomerReqFilterOptions();
                options.description = description;
                options.typeLookup = type;
                options.reqDateFrom = dates[REQ_FROM];
                options.reqDateTo = dates[REQ_TO];
                options.targetDelviryDateFrom = dates[TARGET_FROM];
                options.targetDelviryDateTo = dates[TARGET_TO];
                String cost = costEditText.getText().toString().trim();
                if (!cost.isEmpty()) {
                    try {
                        options.budgetryCost = Double.valueOf(cost);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), R.string.invalidCost, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                int reqBy = reqByCustomerSpinner.getSelectedItemPosition();
                options.isRequestedByCustomer = reqBy == 0 ? null : reqBy == 1;
                options.approvalStatus = statusOf(statusPosition, reqFilterOptions.approvalStatus);
                hoster.onApplyFilter(options);
                break;
            }
            case 10: {
                CustomerObjectiveFilterOptions options = new CustomerObjectiveFilterOptions();
                options.description = description;
                options.typeLookup = type;
                options.reqDateFrom = dates[REQ_FROM];
                options.reqDateTo = dates[REQ_TO];
                options.targetDelviryDateFrom = dates[TARGET_FROM];
                options.targetDelviryDateTo = dates[TARGET_TO];
                options.approvalStatus = statusOf(statusPosition, objectiveFilterOptions.approvalStatus);
                hoster.onApplyFilter(options);
                break;
            }
            default: {
                CustomerCommentFilterOptions options = new CustomerCommentFilterOptions();
                options.CommentText = description;
                options.typeLookup = type;
                options.reqDateFrom = dates[REQ_FROM];
                options.reqDateTo = dates[REQ_TO];
                hoster.onApplyFilter(options);
                break;
            }
        }
        dismiss();
    }

    /**
     * The chosen status code, or the one the list already had when the status row is hidden.
     */
    private Integer statusOf(int position, Integer current) {
        if (Fragment_Place == CustomerReqCommentObjFragment.InsideListingAll)
            return current;
        return position > 0 ? position - 1 : null;
    }
}
