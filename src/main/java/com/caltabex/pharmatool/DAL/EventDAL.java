/*
 * Reads events from the Event table by date relative to a given day, and finds planned events for
 * a call's doctor by joining Event with EventAttendee. The join queries use MessageFormat to put
 * the attendee column name into the WHERE text. They then query DBAdapter's database, convert the
 * cursor with EntObject.cursorToList and close the adapter.
 */
package com.caltabex.pharmatool.DAL;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Event;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.DateUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventDAL {
	public static List<Event> getAllEvents() {
		return new Event().loadAll();
	}

	/**
	 * Compares by day only, so an event that starts on the given day counts as future.
	 */
	public static List<Event> getAllFutureEvents(Date date) {
		return new Event().loadByQuery("date(StartDate) >= date(?) ", new String[]{DateUtil.formatDBDate(date)});
	}

	public static List<Event> getAllCurrentEvents(Date date) {
		return new Event().loadByQuery("date(StartDate) <= date(?) and date(EndDate) >= date(?) ", new String[]{DateUtil.formatDBDate(date), DateUtil.formatDBDate(date)});
	}

	/**
	 * Returns events that started before the given day, including ones still running on it.
	 */
	public static List<Event> getAllPastEvents(Date date) {
		return new Event().loadByQuery("date(StartDate) < date(?) ", new String[]{DateUtil.formatDBDate(date)});
	}

	public static List<Event> getEventsAtTimeOfCall(Call call) {
		return getEventsAtTimeOfCall(call, "FK_DoctorID", call.FKDoctorID);
	}

	/**
	 * Returns an empty list without querying when the attendee key is null. MessageFormat treats
	 * single quotes as quoting, so '?' comes out as a bare ? placeholder. The three bound values
	 * are therefore the call date twice and the key, and the call date must fall within the
	 * invitation period, inclusive.
	 */
	private static List<Event> getEventsAtTimeOfCall(Call call,
			String secondaryFldName, Integer secondaryFldValue) {
		if (secondaryFldValue == null)
			return new ArrayList<Event>();

		String qry = "datetime('?') >= datetime(InvitationStartDate) And datetime('?') <= datetime(InvitationEndDate) AND {0} = ? AND Planned = 1 ";
		qry = MessageFormat.format(qry, secondaryFldName);

		SQLiteDatabase db = DBAdapter.getDatabase();
		Cursor curEvents = db.query("Event INNER JOIN EventAttendee ON EventId = FK_EventId", new String[] { "Event.*" }, qry,
				new String[] { DateUtil.formatDBDate(call.CallDate),
							   DateUtil.formatDBDate(call.CallDate),
							   secondaryFldValue.toString() }, null, null, null);
		SmartList<Event> events = EntObject.cursorToList(curEvents, Event.class);

		DBAdapter.getInstance().close();

		return events;
	}

	/**
	 * Looks up future events for a call by its doctor only.
	 */
	public static List<Event> getFutureCallEvents(Call call) {
		return getFutureDoctorEvents(call);
	}

	private static List<Event> getFutureDoctorEvents(Call call) {
		return getFutureEvents("FK_DoctorID", call.FKDoctorID);
	}

	/**
	 * Returns planned events for the given attendee column that start from now on. MessageFormat
	 * turns the doubled quotes into single ones, which gives 'now'.
	 */
	private static List<Event> getFutureEventsOld(String secondaryFldName, Integer secondaryFldValue) {
		if (secondaryFldValue == null)
			return new ArrayList<Event>();

		String qry = "datetime(StartDate) >= datetime(''now'') AND {0} = ? AND Planned = 1 ";
		qry = MessageFormat.format(qry, secondaryFldName);

		SQLiteDatabase db = DBAdapter.getDatabase();
		Cursor curEvents = db.query("Event INNER JOIN EventAttendee ON EventId = FK_EventId", new String[] { "Event.*" }, qry,
				new String[] { secondaryFldValue.toString() }, null, null, null);
		SmartList<Event> events = EntObject.cursorToList(curEvents, Event.class);

		DBAdapter.getInstance().close();

		return events;
	}

	// Planned events whose invitation period has started and that have not ended yet
	private static List<Event> getFutureEvents(String secondaryFldName, Integer secondaryFldValue) {
		if (secondaryFldValue == null)
			return new ArrayList<Event>();

		// After MessageFormat, ''now'' becomes 'now', SQLite's current time. An event qualifies
		// from its invitation start until its end date, so an event that is already under way
		// still counts.
		String qry = "datetime(''now'') >= datetime(InvitationStartDate) And "
				   + " datetime(''now'') <= datetime(EndDate)  " +
				   "AND {0} = ? AND Planned = 1 ";
		qry = MessageFormat.format(qry, secondaryFldName);

		SQLiteDatabase db = DBAdapter.getDatabase();
		Cursor curEvents = db.query("Event INNER JOIN EventAttendee ON EventId = FK_EventId", new String[] { "Event.*" }, qry,
				new String[] { secondaryFldValue.toString() }, null, null, null);
		SmartList<Event> events = EntObject.cursorToList(curEvents, Event.class);

		DBAdapter.getInstance().close();

		return events;
	}

	/**
	 * Organization variant of the same query, using FK_OrganizationID.
	 */
	private static List<Event> getFutureOrganizationEvents(Call call) {
		return getFutureEvents("FK_OrganizationID", call.FKOrganizationID);
	}

}
