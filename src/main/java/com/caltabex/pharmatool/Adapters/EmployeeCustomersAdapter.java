/*
 * Fills one card per active customer of the employee. Every row shows name, address, phone,
 * classification and frequency. Doctors also get their specialty and the day's working hours;
 * organizations get a type icon instead. Field labels are read from resources once in the
 * constructor, and the day used for working hours comes from the date given at construction. Rows
 * linked to a doctor clinic show a menu button that loads that clinic and opens the working-hours
 * dialog, which needs the context to be an Activity.
 */
package com.caltabex.pharmatool.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_ActiveEmployeeCustomers;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.OrganizationBusiness;
import com.caltabex.pharmatool.business.WorkingHourInfo;
import com.caltabex.pharmatool.dialogs.WorkingHourDialog;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * Adapter used for displaying items that represent the current users customers.
 */
public class EmployeeCustomersAdapter extends CheckableEntAdapter<VW_ActiveEmployeeCustomers>
{
    private final LayoutInflater layoutInflater;

    private final String telLabel;
    private final String specialtyLabel;
    private final String classificationLabel;
    private final String frequencyLabel;

    private final Context context;
    /**
     * Fixed at construction, so every row shows working hours for that same day for as long as the
     * adapter lives.
     */
    private final Calendar curCal;

    public EmployeeCustomersAdapter(Context context, Date curDate)
    {
        // No layout, source or target ids are given because getView below builds each row itself.
        super(0, null, null, context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Resources res = context.getResources();

        this.context = context;
        this.curCal = DateUtil.toCal(curDate);
        this.telLabel = res.getString(R.string.tel);
        this.specialtyLabel = res.getString(R.string.speciality);
        classificationLabel = res.getString(R.string.Classification);
        frequencyLabel = res.getString(R.string.frequency);
    }

    @Override
    public long getItemId(int position)
    {
        VW_ActiveEmployeeCustomers item = (VW_ActiveEmployeeCustomers) getItem(position);
        // Uses the customer's EmployeeCustomerID as the row id instead of the base class's
        // position.
        return item.EmployeeCustomerID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final VW_ActiveEmployeeCustomers customer = (VW_ActiveEmployeeCustomers) getItem(position);

        View listViewItem = convertView;

        if (convertView == null)
            listViewItem = layoutInflater.inflate(R.layout.employee_customers_listview_items, parent, false);

        ImageView customerLogo = (ImageView) listViewItem.findViewById(R.id.customerListViewItemImageView);
        TextView customerNameTextView = (TextView) listViewItem.findViewById(R.id.customerListItemCustomerNameTextView);
        TextView customerAddressTextView = (TextView) listViewItem.findViewById(R.id.customerListItemCustomerAddressTextView);
        TextView customerTelephoneTextView = (TextView) listViewItem.findViewById(R.id.customerListItemCustomerTelephoneTextView);
        TextView customerSpecialityTextView = (TextView) listViewItem.findViewById(R.id.customerListItemCustomerSpecialityTextView);
        TextView classificationTextView = (TextView) listViewItem.findViewById(R.id.customerListItemCustomerClassificationTextView);
        TextView frequencyTextView = (TextView) listViewItem.findViewById(R.id.tvFrequency);
        TextView workingHoursText = (TextView) listViewItem.findViewById(R.id.tvWorkingHours);

        customerNameTextView.setText(customer.CustomerName);
        customerAddressTextView.setText(customer.CustomerAddress);
        customerTelephoneTextView.setText(telLabel + ": " + StringUtil.nullToString(customer.CustomerPhone));
        // Cleared first because a recycled row may hold a previous customer's values; specialty
        // and working hours are refilled only for doctors.
        customerSpecialityTextView.setText("");
        classificationTextView.setText("");
        workingHoursText.setText("");
        classificationTextView.setText(classificationLabel + ": " + StringUtil.nullToString(customer.ClassificationCode));
        // A null frequency shows the label with nothing after it.
        frequencyTextView.setText(frequencyLabel + ": " + (customer.Frequency != null ? customer.Frequency.toString() : ""));

        if (customer.FKDoctorID != null)
        {
            customerLogo.setImageResource(R.drawable.doctor);
            // A doctor without a specialty gets a fixed English fallback text.
            customerSpecialityTextView.setText(specialtyLabel + ": " + (customer.SpecialtyName != null ? customer.SpecialtyName.trim() : "No specialty specified"));

            if(customer.doctorClinic != null){
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so the index passed is 0 for
                // Sunday through 6 for Saturday.
                WorkingHourInfo hourInfo = new WorkingHourInfo(curCal.get(Calendar.DAY_OF_WEEK) - 1, customer.doctorClinic);
                workingHoursText.setText(hourInfo.toString());
            }
        }
        else if (customer.FKOrganizationID != null)
            setOrgIcon(customerLogo, customer.OrganizationTypeCode);

        // Both helpers run on every bind so the button and checkable state belong to this row's
        // customer and position.
        initMenuPopupButton(listViewItem, customer);
        initCheckableListItem(listViewItem, position);

        return listViewItem;
    }

    private void initMenuPopupButton(View view , final VW_ActiveEmployeeCustomers customer){
        ImageView menuButton = (ImageView) view.findViewById(R.id.ivMenu);
        // Made visible again first because a recycled view may have been hidden for a customer
        // without a clinic.
        menuButton.setVisibility(View.VISIBLE);

        // Without a clinic link there is nothing to load, so the button is hidden and no listener
        // is set.
        if (customer.FKDoctorClinicID == null) {
            menuButton.setVisibility(View.GONE);
            return;
        }

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmployeeCustomersAdapter.this.openWorkingHoursDialog(customer);
            }
        });
    }

    private void openWorkingHoursDialog(VW_ActiveEmployeeCustomers customer){
        if(customer.FKDoctorClinicID != null){
            // The clinic is loaded by key when the button is pressed, on the thread handling the
            // click.
            DoctorClinic doctorClinic = (DoctorClinic) new DoctorClinic().loadByPrimaryKey2(customer.FKDoctorClinicID);
            WorkingHourDialog wkhDialog = new WorkingHourDialog(doctorClinic);
            // The cast throws ClassCastException unless the adapter was built with an Activity
            // context.
            wkhDialog.show(((Activity)context).getFragmentManager(), WorkingHourDialog.class.getSimpleName());
        }
    }

    /**
     * Maps the organization type code to an icon; types that match no case get the doctor icon.
     */
    private void setOrgIcon(ImageView customerLogo, String orgTypeCode)
    {
        switch (OrganizationBusiness.OrgTypeEnum.orgTypeCodeToEnum(orgTypeCode))
        {
            case CONTRACTORS:
                customerLogo.setImageResource(R.drawable.contractor);
                break;

            case DISTRIBUTORS:
                customerLogo.setImageResource(R.drawable.distributor);
                break;

            case HOSPITALS:
                customerLogo.setImageResource(R.drawable.hospital);
                break;

            case PHARMACIES:
                customerLogo.setImageResource(R.drawable.pharmacy);
                break;

            default:
                customerLogo.setImageResource(R.drawable.doctor);
                break;
        }
    }
}
