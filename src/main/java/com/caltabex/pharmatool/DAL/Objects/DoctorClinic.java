/*
 * Maps one DoctorClinic row, a doctor's clinic with contacts, licences, location and weekly
 * working hours, and serves it as a LocationObject for latitude, longitude and radius. The seven
 * days' Working, WorkingFromTime and WorkingToTime fields are reached by reflection through three
 * static field lists built once from days, so the weekly schedule can be handled in loops.
 * convToEnt fills the fields through EntObject and then copies each working day into hours. The
 * String constructor fills the same day fields from a "~"-separated text.
 */
package com.caltabex.pharmatool.DAL.Objects;

import android.content.ContentValues;

import com.caltabex.pharmatool.DAL.PhysicalSizeCategoryDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.business.LocationObject;
import com.caltabex.pharmatool.util.DateUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

public class DoctorClinic extends EntObject implements Serializable, LocationObject{
	
	private static final long serialVersionUID = -1055109820791377640L;
	
	/*** Provide a list of working days in DB for processing ***/
	public static final String[] days = new String[]{"Sun","Mon", "Tues", "Wed", "Thurs", "Fri", "Sat"}; 
	/**
	 * Splits the per-day entries of the text that the String constructor takes.
	 */
	private final static String WORKING_DAY_SEPARATOR = "~";
	
	/**
	 * Index i of each list holds the public field for days[i], so index 0 is Sun. The static block
	 * fills all three lists in the same order.
	 */
	private static ArrayList<Field> isWorkingFields = new ArrayList<Field>(); 
	private static ArrayList<Field> fromFields = new ArrayList<Field>();
	private static ArrayList<Field> toFields = new ArrayList<Field>();
	/**
	 * Holds eight slots, days.length+1, so that slots 1 to 7 stand for Sun to Sat. Slot 0 is never
	 * written, and a day stays null unless it is marked working.
	 */
	public WorkingDayHours[] hours = new WorkingDayHours[days.length+1];
	
	static{ 
		// getField finds only public fields, so every Working, WorkingFromTime and WorkingToTime
		// field must stay public and end in the matching days text. If one is missing, the
		// exception is only printed and the lists stop at that day.
		try {
			for(String day:days){
				isWorkingFields.add(DoctorClinic.class.getField("Working"+day));
				fromFields.add(DoctorClinic.class.getField("WorkingFromTime"+day));
				toFields.add(DoctorClinic.class.getField("WorkingToTime"+day));
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		
	};

	@DBName(dbname="DoctorClinicID")
	@PK
	public Integer DoctorClinicID;
	@DBName(dbname="ContactPerson1Name")
	public String ContactPerson1Name;
	@DBName(dbname="ContactPerson2Name")
	public String ContactPerson2Name;
	@DBName(dbname="ContactPerson1Title")
	public String ContactPerson1Title;
	@DBName(dbname="ContactPerson2Title")
	public String ContactPerson2Title;
	@DBName(dbname="ContactPerson1Mobile")
	public String ContactPerson1Mobile;
	@DBName(dbname="ContactPerson2Mobile")
	public String ContactPerson2Mobile;
	@DBName(dbname="ContactPerson1Email")
	public String ContactPerson1Email;
	@DBName(dbname="ContactPerson2Email")
	public String ContactPerson2Email;
	
	@DBName(dbname="EstablishmentDate")
	public Date EstablishmentDate;
	@DBName(dbname="Accreditation")
	public String Accreditation;
	@DBName(dbname="AccreditationAgency")
	public String AccreditationAgency;
	@DBName(dbname="AccreditationIssueDate")
	public Date AccreditationIssueDate;
	@DBName(dbname="AccreditationExpiryDate")
	public Date AccreditationExpiryDate;
	@DBName(dbname="PracticeLicenseNumber")
	public String PracticeLicenseNumber;
	@DBName(dbname="PracticeLicenseIssueDate")
	public Date PracticeLicenseIssueDate;
	@DBName(dbname="PracticeLicenseExpiryDate")
	public Date PracticeLicenseExpiryDate;
	@DBName(dbname="WebAddress")
	public String WebAddress;
	@DBName(dbname="LinkedIn")
	public String LinkedIn;
	@DBName(dbname="Facebook")
	public String Facebook;
	@DBName(dbname="Twitter")
	public String Twitter;
	@DBName(dbname="Fax")
	public String Fax;
	@DBName(dbname="Email")
	public String Email;
	@DBName(dbname="Telephone1")
	public String Telephone1;
	@DBName(dbname="Telephone2")
	public String Telephone2;
	@DBName(dbname="PracticeSize")
	public Integer PracticeSize;
	@DBName(dbname="PatientsPerDay")
	public Integer PatientsPerDay;
	@DBName(dbname="AppointmentOnly")
	public Integer AppointmentOnly;
	@DBName(dbname="PrimaryClinic")
	public Integer PrimaryClinic;
	@DBName(dbname="Status")
	public Boolean Status;
	@DBName(dbname="FK_GeographicalAreaID")
	public Integer FKGeographicalAreaID;
	@DBName(dbname="FK_ClinicGroupID")
	
	public Integer FK_ClinicGroupID;
	@DBName(dbname="FK_PhysicalSizeCategoryID")
	public Integer FKPhysicalSizeCategoryID;
	@DBName(dbname="Latitude")
	public Double Latitude;
	@DBName(dbname="Longitude")
	public Double Longitude;
	@DBName(dbname="Address")
	public String Address;
	@DBName(dbname="PostalCode")
	public String PostalCode;
	@DBName(dbname="Notes")
	public String Notes;
	
	@DBName(dbname="WorkingSun")
	public Integer WorkingSun;
	@DBName(dbname="WorkingMon")
	public Integer WorkingMon;
	@DBName(dbname="WorkingTues")
	public Integer WorkingTues;
	@DBName(dbname="WorkingWed")
	public Integer WorkingWed;
	@DBName(dbname="WorkingThurs")
	public Integer WorkingThurs;
	@DBName(dbname="WorkingFri")
	public Integer WorkingFri;
	@DBName(dbname="WorkingSat")
	public Integer WorkingSat;
	
	@DBName(dbname="WorkingFromTimeSun")
	public Date WorkingFromTimeSun;
	@DBName(dbname="WorkingFromTimeMon")
	public Date WorkingFromTimeMon;
	@DBName(dbname="WorkingFromTimeTues")
	public Date WorkingFromTimeTues;
	@DBName(dbname="WorkingFromTimeWed")
	public Date WorkingFromTimeWed;
	@DBName(dbname="WorkingFromTimeThurs")
	public Date WorkingFromTimeThurs;
	@DBName(dbname="WorkingFromTimeFri")
	public Date WorkingFromTimeFri;
	@DBName(dbname="WorkingFromTimeSat")
	public Date WorkingFromTimeSat;
	
	@DBName(dbname="WorkingToTimeSun")
	public Date WorkingToTimeSun;
	@DBName(dbname="WorkingToTimeMon")
	public Date WorkingToTimeMon;
	@DBName(dbname="WorkingToTimeTues")
	public Date WorkingToTimeTues;
	@DBName(dbname="WorkingToTimeWed")
	public Date WorkingToTimeWed;
	@DBName(dbname="WorkingToTimeThurs")
	public Date WorkingToTimeThurs;
	@DBName(dbname="WorkingToTimeFri")
	public Date WorkingToTimeFri;
	@DBName(dbname="WorkingToTimeSat")
	public Date WorkingToTimeSat;
	
	@DBName(dbname="FK_DoctorID")
	public Integer FKDoctorID;
	
	@DBName(dbname="City")
	public String City;
	@DBName(dbname="DateAdded")
	public Date DateAdded;
	@DBName(dbname="DateModified")
	public Date DateModified;
	@DBName(dbname="FK_AddedByID")
	public Integer FKAddedByID;
	@DBName(dbname="FK_ModifiedByID")
	public Integer FKModifiedByID;

	@DBName(dbname="IsDeleted")
	public Boolean IsDeleted;
	
	@DBName(dbname="IsInserted")
	public Boolean IsInserted;

	@DBName(dbname="IsUpdated")
	public Boolean IsUpdated;

	@DBName(dbname="ROW_STATE")
	public Integer ROW_STATE;
	
	@DBName(dbname="FK_ClassificationId")
	public Integer FK_ClassificationId;
	
	public DoctorClinic(){
		
	}
	
	/**
	 * Reads the entries in days order from Sunday, each as "from,to" in
	 * DateUtil.SIMPLE_TIME_FORMAT. For "a,b~~c,d", Sun and Tues are set from their times and Mon
	 * is set to 0. There the missing to-time throws ArrayIndexOutOfBoundsException, which is
	 * caught so the loop goes on. split drops trailing empty entries, which leaves those days
	 * untouched. More than seven entries fail at get(i), which sits outside the try. hours is not
	 * filled here.
	 */
	public DoctorClinic(String workingTime){
		String[] dd = workingTime.split(WORKING_DAY_SEPARATOR);
		for(int i = 0;i < dd.length;i++){
			Field from = fromFields.get(i);
			Field to = toFields.get(i);
			Field isWorking = isWorkingFields.get(i);
			try {
				String[] d = dd[i].split(",");
				// A day counts as working when its from-time text is non-blank, whatever the
				// to-time holds.
				isWorking.set(this, (d[0] != null && d[0].trim().length() >0) ? 1 : 0);
				from.set(this, DateUtil.parseDBDate(d[0], DateUtil.SIMPLE_TIME_FORMAT));
				to.set(this, DateUtil.parseDBDate(d[1], DateUtil.SIMPLE_TIME_FORMAT));
			} catch (IllegalAccessException e) {
			} catch (IllegalArgumentException e) {
			} catch(ArrayIndexOutOfBoundsException e){
				
			}
		}
	}
	
	@Override
	public String getTableName() {
		return "DoctorClinic";
	}

	@SuppressWarnings("hiding")
	@Override
	public DoctorClinic convToEnt(ContentValues cVal) {
		// The loop reads this object's own fields, so it relies on super.convToEnt writing into
		// this instance, whose return value is ignored. Day i goes into hours[i+1]: WorkingMon=1
		// with its times puts {from,to} in hours[2].
		super.convToEnt(cVal);
		for(int i = 0;i < days.length;i++){
			try {
				setWorkingDayHours(i+1, (Integer)isWorkingFields.get(i).get(this), (Date)fromFields.get(i).get(this), (Date)toFields.get(i).get(this));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return this;
	}

	@Override
	public Double getLatitude() {
		return Latitude;
	}

	@Override
	public Double getLongitude() {
		return Longitude;
	}

	@Override
	public Double getPhysicalSizeCategoryValue() {
		// Uses the clinic's own category first and falls back to the global setting's
		// PhysicalCategory. It returns null when neither is set, and also when the lookup finds no
		// category.
		if (FKPhysicalSizeCategoryID == null && (MyApplication.setting == null || MyApplication.setting.PhysicalCategory == null))
			return null;
		final PhysicalSizeCategory physicalSizeCategory = PhysicalSizeCategoryDAL.getPhysicalSizeCategoryById(FKPhysicalSizeCategoryID!=null?FKPhysicalSizeCategoryID:MyApplication.setting.PhysicalCategory);
		return physicalSizeCategory==null?null:physicalSizeCategory.Radius;
	}

	/**
	 * times[0] is the from-time and times[1] the to-time, as setWorkingDayHours builds them, and
	 * either may be null.
	 */
	public class WorkingDayHours implements Serializable{
		public Date[] times;
		public WorkingDayHours(Date[] times){
			this.times = times;
		}
	}

	/**
	 * col is 1-based. A null or 0 flag leaves hours[col] as it was, so a slot set earlier is not
	 * cleared.
	 */
	protected void setWorkingDayHours(int col, Integer e, Date from, Date to){
		if(e != null && !e.equals(0)) hours[col] = new WorkingDayHours(new Date[]{from,to});
	}
}
