/*
 * Runs the filter dialog for a daily report: employee, visit type, visit status, customer type,
 * planning status and a date range. Each spinner holds UserObject id/name pairs. Apply writes the
 * chosen ids and row positions into the DailyReportFilterOptions it was given, then calls the
 * parent's applyFilter. Clear calls clearFilter instead. When the dialog reopens, it reselects
 * rows from the stored positions, not from the ids, so the positions and the freshly rebuilt lists
 * must line up.
 */
package com.caltabex.pharmatool.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.EmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.OrganizationType;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.interfaces.DailyReportFilterInterface;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.SpinnerUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

public class DailyReportFilter extends DialogFragment {

    /**
     * Receives applyFilter and clearFilter. It is set by the two-argument constructor or, after
     * re-creation, from the target fragment.
     */
    private DailyReportFilterInterface parent;
    /**
     * Edited in place by the Apply listener; the dialog keeps no copy of its own.
     */
    private DailyReportFilterOptions filterOptions;
    private View dialogView;

    /**
     * The framework uses this empty constructor when it re-creates the dialog, so parent and
     * filterOptions start as null and onCreateDialog fills them.
     */
    public DailyReportFilter()
    {
    }

    public DailyReportFilter(DailyReportFilterInterface parent, DailyReportFilterOptions filterOptions)
    {
        this.parent = parent;
        this.filterOptions = filterOptions;
    }

    private DialogInterface.OnClickListener createOKListener(){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Marks the activity's filter item as active, so the screen shows a filter is in
                // force.
                getActivity().findViewById(R.id.itemFilter).setActivated(true);
                // Each selected item is a UserObject, and its id becomes the filter value. On the
                // four spinners that have an "All" row, -1 means no filter; the employee spinner
                // has no such row.
                filterOptions.EmployeeId=((UserObject)((Spinner) ControlUtil.findControl(dialogView, R.id.employeeSpinner)).getSelectedItem()).id;
                filterOptions.visitType=((UserObject)((Spinner) ControlUtil.findControl(dialogView, R.id.visitTypeSpinner)).getSelectedItem()).id;
                filterOptions.visitStatus=((UserObject)((Spinner) ControlUtil.findControl(dialogView, R.id.visitStatusSpinner)).getSelectedItem()).id;
                filterOptions.customerType=((UserObject)((Spinner) ControlUtil.findControl(dialogView, R.id.customerTypeSpinner)).getSelectedItem()).id;
                filterOptions.planningStatus=((UserObject)((Spinner) ControlUtil.findControl(dialogView, R.id.planningStatusSpinner)).getSelectedItem()).id;
                // Positions are stored so the next dialog can reselect the same rows. They index
                // lists rebuilt on each open, so they only point at the same entries while those
                // lists are unchanged.
                filterOptions.EmployeeIdPos=((Spinner)ControlUtil.findControl(dialogView, R.id.employeeSpinner)).getSelectedItemPosition();;
                filterOptions.visitTypePos=((Spinner)ControlUtil.findControl(dialogView, R.id.visitTypeSpinner)).getSelectedItemPosition();;
                filterOptions.visitStatusPos=((Spinner)ControlUtil.findControl(dialogView, R.id.visitStatusSpinner)).getSelectedItemPosition();;
                filterOptions.customerTypePos =((Spinner)ControlUtil.findControl(dialogView, R.id.customerTypeSpinner)).getSelectedItemPosition();;
                filterOptions.planningStatusPos=((Spinner)ControlUtil.findControl(dialogView, R.id.planningStatusSpinner)).getSelectedItemPosition();;


				try {
                    CharSequence textFrom = ((TextView) ControlUtil.findControl(dialogView,R.id.tvSentDateFrom)).getText();
                    CharSequence textTo = ((TextView)ControlUtil.findControl(dialogView,R.id.tvSentDateTo)).getText();
                    // Empty text gives a null date, which leaves that end of the range open.
                    filterOptions.fromDate = textFrom.length() > 0 ? DateUtil.parseUIDateToDate(textFrom.toString()) : null;
                    filterOptions.toDate = textTo.length() > 0 ? DateUtil.parseUIDateToDate(textTo.toString()) : null;

                    // A reversed range only raises a toast. Both dates stay stored and applyFilter
                    // still runs below.
                    if (filterOptions.fromDate != null && filterOptions.toDate != null &&
                            filterOptions.fromDate.getTime() > filterOptions.toDate.getTime()) {
                        Toast.makeText(getActivity(), "Wrong Date Range", Toast.LENGTH_LONG).show();
                    }
				} catch (ParseException e) {
					// A parse failure is only logged. The date not yet reassigned keeps its
					// earlier value, and the filter is still applied.
					e.printStackTrace();
				}
                parent.applyFilter();
                dismiss();
            }
        };
    }

    private DialogInterface.OnClickListener createCloseListhner() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismiss();
            }
        };
    }

    private void initSortSpinner(View dialogView) {
        Spinner statusSpinner = (Spinner) ControlUtil.findControl(dialogView,R.id.spinnerSort);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.messageSort));
        statusSpinner.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
    }

    /**
     * Every spinner reads its stored position, so filterOptions must be set before this runs.
     */
    private void initUI(View dialogView){

        initEmployeeSpinner(dialogView);
        initVisitTypeSpinner(dialogView);
        initVisitStatusSpinner(dialogView);
        initCustomerTypeSpinner(dialogView);
        initPlaningStatusSpinner(dialogView);
        // The picker starts at today and is then overwritten with the stored date. If formatting
        // throws, the exception is swallowed and the text keeps what initDatePicker put there.
        SpinnerUtil.initDatePicker((TextView) dialogView.findViewById(R.id.tvSentDateFrom),new Date());
        try {
            ControlUtil.setControlValue(dialogView.findViewById(R.id.tvSentDateFrom),DateUtil.formatUIDateForDatabase(filterOptions.fromDate));
        }catch(Exception ex){}
        SpinnerUtil.initDatePicker((TextView) dialogView.findViewById(R.id.tvSentDateTo),new Date());
        try {
            ControlUtil.setControlValue(dialogView.findViewById(R.id.tvSentDateTo),DateUtil.formatUIDateForDatabase(filterOptions.toDate));
        }catch(Exception ex){}

    }

    /**
     * Fills the employee spinner from the employee DAL's distinct-employee list. It has no "All"
     * row, and the first open selects the signed-in employee.
     */
    private void initEmployeeSpinner(View dialogView) {
        Spinner selectSpinner = (Spinner) ControlUtil.findControl(dialogView,R.id.employeeSpinner);
        ArrayList<EmployeeCustomers> EmployeeList= EmployeeDAL.getDistinctEmployee();
        ArrayList<UserObject> userList=new ArrayList<UserObject>();
        HashMap<Integer,String> userMap=new HashMap<Integer,String >();
        for (EmployeeCustomers El:EmployeeList) {
         // Keying by FK_EmployeeID merges repeated employees; if one id has two names, the later
         // name wins.
         userMap.put(El.FK_EmployeeID,El.EmployeeName);
        }
        for (HashMap.Entry<Integer, String> entry : userMap.entrySet()) {
            UserObject user = new UserObject(entry.getKey(), entry.getValue());
            userList.add(user);
        }
        // HashMap iteration order is not defined, so sorting by name gives the spinner a stable
        // order.
        Collections.sort(userList);

        ArrayAdapter<UserObject> adapter = new ArrayAdapter<UserObject>(getActivity(), android.R.layout.simple_spinner_item, userList);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        selectSpinner.setAdapter(adapter);
        int index = getCurrentEmployeePos(userList);
        // A position of -1 means no employee has been chosen yet, so the signed-in employee's row
        // is used and stored.
        if(filterOptions.EmployeeIdPos==-1)
            filterOptions.EmployeeIdPos= index;
        selectSpinner.setSelection(filterOptions.EmployeeIdPos,true);
        Log.i("EmployeeIdPos",filterOptions.EmployeeIdPos +"");
    }

    /**
     * Finds the row by comparing Integer ids with equals and falls back to row 0. For example, for
     * [A(7), B(3)] and employee 3 it returns 1, and for employee 9 it returns 0.
     */
    private int getCurrentEmployeePos(ArrayList<UserObject> userList) {

        Integer userid = SystemUserDAL.getEmployeeID();
        int count = 0;
        for (UserObject user : userList){
            if(user.id.equals(userid)){
                return count;
            }
            count++;
        }

        return 0;
    }

    /**
     * The three call types sort by label to Check, Coach, Own. "All" is then put in front, so row
     * 0 always means no filter.
     */
    private void initVisitTypeSpinner(View dialogView) {

        Spinner selectSpinner = (Spinner) ControlUtil.findControl(dialogView,R.id.visitTypeSpinner);

        ArrayList<UserObject> userList=new ArrayList<UserObject>();
        HashMap<Integer,String> userMap=new HashMap<Integer,String >();

        userMap.put( PharmaConstants.MangerCallTypes.Normal.code,"Own");
        userMap.put( PharmaConstants.MangerCallTypes.SpotCall.code,"Check");
        userMap.put( PharmaConstants.MangerCallTypes.CoachingCall.code,"Coach");


        for (HashMap.Entry<Integer, String> entry : userMap.entrySet()) {
            UserObject user = new UserObject(entry.getKey(), entry.getValue());
            userList.add(user);
        }
        Collections.sort(userList);
        userList.add(0,new UserObject(-1,"All"));
        ArrayAdapter<UserObject> adapter = new ArrayAdapter<UserObject>(getActivity(), android.R.layout.simple_spinner_item, userList);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        selectSpinner.setAdapter(adapter);
        selectSpinner.setSelection(filterOptions.visitTypePos);

    }


    /**
     * The enum names sort to Approved, Pending, giving the rows All, Approved, Pending.
     */
    private void initVisitStatusSpinner(View dialogView) {

        Spinner selectSpinner = (Spinner) ControlUtil.findControl(dialogView,R.id.visitStatusSpinner);

        ArrayList<UserObject> userList=new ArrayList<UserObject>();
        HashMap<Integer,String> userMap=new HashMap<Integer,String >();

        userMap.put( PharmaConstants.CallStatus.Pending.code,PharmaConstants.CallStatus.Pending.name());
        userMap.put( PharmaConstants.CallStatus.Approved.code,PharmaConstants.CallStatus.Approved.name());

        for (HashMap.Entry<Integer, String> entry : userMap.entrySet()) {
            UserObject user = new UserObject(entry.getKey(), entry.getValue());
            userList.add(user);
        }
        Collections.sort(userList);
        userList.add(0,new UserObject(-1,"All"));
        ArrayAdapter<UserObject> adapter = new ArrayAdapter<UserObject>(getActivity(), android.R.layout.simple_spinner_item, userList);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        selectSpinner.setAdapter(adapter);
        selectSpinner.setSelection(filterOptions.visitStatusPos);

    }


    /**
     * Organization types load ordered by lower-cased name, but the HashMap loses that order, so
     * the list is sorted again. "All" and Doctor are added before that sort, so "All" is not
     * forced to row 0. For example, "Agency" sorts ahead of "All" because 'g' comes before 'l',
     * and then position 0 stored as the default selects Agency.
     */
    private void initCustomerTypeSpinner(View dialogView) {

        Spinner selectSpinner = (Spinner) ControlUtil.findControl(dialogView,R.id.customerTypeSpinner);

        OrganizationType organizationType=new OrganizationType();
        ArrayList<OrganizationType> organizationTypeList= organizationType.loadAll("lower(OrganizationTypeName)") ;

        ArrayList<UserObject> userList=new ArrayList<UserObject>();
        HashMap<Integer,String> userMap=new HashMap<Integer,String >();

        for (OrganizationType  organizationType1:organizationTypeList) {
            try {
                userMap.put(organizationType1.OrganizationTypeID, organizationType1.OrganizationTypeName);
            }catch(Exception ex){ex.printStackTrace();}
        }

        for (HashMap.Entry<Integer, String> entry : userMap.entrySet()) {
            UserObject user = new UserObject(entry.getKey(), entry.getValue());
            userList.add(user);
        }

        userList.add(0,new UserObject(-1,"All"));
        userList.add(1,new UserObject(PharmaConstants.CustomerType.Doctor.code, PharmaConstants.CustomerType.Doctor.name()));

        Collections.sort(userList);
        ArrayAdapter<UserObject> adapter = new ArrayAdapter<UserObject>(getActivity(), android.R.layout.simple_spinner_item, userList);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        selectSpinner.setAdapter(adapter);
        selectSpinner.setSelection(filterOptions.customerTypePos);

    }

    /**
     * Codes 0 and 1 sort by label to All, Planned (1), Unplanned (0).
     */
    private void initPlaningStatusSpinner(View dialogView) {

        Spinner selectSpinner = (Spinner) ControlUtil.findControl(dialogView,R.id.planningStatusSpinner);

        ArrayList<UserObject> userList=new ArrayList<UserObject>();
        HashMap<Integer,String> userMap=new HashMap<Integer,String >();

        userMap.put( 0,"Unplanned");
        userMap.put( 1,"Planned");


        for (HashMap.Entry<Integer, String> entry : userMap.entrySet()) {
            UserObject user = new UserObject(entry.getKey(), entry.getValue());
            userList.add(user);
        }
        Collections.sort(userList);
        userList.add(0,new UserObject(-1,"All"));
        ArrayAdapter<UserObject> adapter = new ArrayAdapter<UserObject>(getActivity(), android.R.layout.simple_spinner_item, userList);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        selectSpinner.setAdapter(adapter);
        selectSpinner.setSelection(filterOptions.planningStatusPos);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog the framework re-creates takes its target fragment as the parent, with the
        // parent's options.
        if (parent == null) {
            parent = (DailyReportFilterInterface) getTargetFragment();
            filterOptions = parent.getFilterOptions();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_filter_daily_report, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        initUI(dialogView);

        // Apply writes the options and calls applyFilter, while Clear calls clearFilter and clears
        // the active mark. Clear leaves filterOptions and the spinners untouched. All three
        // buttons close the dialog, because an AlertDialog dismisses after any button click.
        builder.setTitle(R.string.filters).setView(dialogView)

                .setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DailyReportFilter.this.parent.clearFilter();
                        getActivity().findViewById(R.id.itemFilter).setActivated(false);
                    }
                })
                .setPositiveButton(R.string.apply, createOKListener())
                .setNegativeButton(R.string.close, createCloseListhner());

        return builder.create();
    }


    /**
     * Holds one spinner entry. toString supplies the text ArrayAdapter shows, and compareTo orders
     * entries by name. It is an inner class, so it needs a DailyReportFilter instance.
     */
    public class UserObject implements Comparable<UserObject> {
        public final Integer id;
        public final String name;

        public UserObject(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public int compareTo(UserObject another) {
            // Null names pass through StringUtil.nullToString before comparing. String.compareTo
            // is case-sensitive, so "Zeta" sorts before "alpha".
            return StringUtil.nullToString(name).compareTo(StringUtil.nullToString(another.name));
        }
        @Override
        public String toString() {
            return name;
        }
    }
}
