/*
 * Extends Call with the organization name, address and employee name of a joined row. On
 * conversion it adds the status name from CallBusiness.CallStatus and UI-formatted start and end
 * times. CallBusiness also chooses its icon from the call's Status.
 */
package com.caltabex.pharmatool.DAL.Objects.Views;

import android.content.ContentValues;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObjectWithIcon;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.util.DateUtil;

public class VW_DoctorCall extends Call implements EntObjectWithIcon {

	private static final long serialVersionUID = 8641865241247049016L;

    @DBName(dbname="OrganizationName")
	public String OrganizationName;

    @DBName(dbname="Address")
	public	String Address;

    @DBName(dbname="EmployeeName")
	public	String EmployeeName;

    public String CallStatusName;
    public String StartTimeString;
    public String EndTimeString;

    /**
     * Planned starts as the literal "Yes", and nothing in this class changes it.
     */
    public String Planned = "Yes";


    @Override
    public VW_DoctorCall convToEnt(ContentValues values) {
        VW_DoctorCall dn = (VW_DoctorCall) super.convToEnt(values);
        // fromCode maps Status to a CallStatus constant, and that constant's name() is kept as the
        // display text.
        dn.CallStatusName = CallBusiness.CallStatus.fromCode(Status).name();
        dn.StartTimeString = DateUtil.formatUITime(StartTime);
        dn.EndTimeString = DateUtil.formatUITime(EndTime);
        return dn;
    }

    @Override
    public int getIcon() {
        return CallBusiness.getIconCall(this.Status);
    }
}
