/*
 * Shows the signed-in employee's work calendar. On start it reads holidays, client events, call
 * plans, leaves and coaching plans from the local database, turns each into a colored calendar
 * event on a worker pool, and hands the finished list to the calendar view on the UI thread. A
 * spinner, the up-caret button and the view's own gestures switch between week, month and year
 * modes, and each switch refreshes the list below the calendar, the title and the menu items.
 * Per-day detail lists of half-hour slots, call plans and leaves are also built here, and menu
 * items open leave, activity and coaching dialogs, return plans to draft, or submit draft plans in
 * a date range.
 */
package com.caltabex.pharmatool.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.caltabex.pharmatool.Controllers.AttachmentsController.AttchmentsControllerGridviewAdapter;
import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.CoachPlanDal;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.EventDAL;
import com.caltabex.pharmatool.DAL.HolidayDAL;
import com.caltabex.pharmatool.DAL.Objects.CallPlan;
import com.caltabex.pharmatool.DAL.Objects.ClinicGroup;
import com.caltabex.pharmatool.DAL.Objects.CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.DoctorClinic;
import com.caltabex.pharmatool.DAL.Objects.Holiday;
import com.caltabex.pharmatool.DAL.Objects.Organization;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallPlan;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CoachPlan;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_NFASlot;
import com.caltabex.pharmatool.DAL.Objects.WeekEnd;
import com.caltabex.pharmatool.DAL.PeriodDAL;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.DAL.WeekEndDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.account.fragments.NonFieldFragment;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.calendar.adapters.CalendarModesSpinnerAdapter;
import com.caltabex.pharmatool.calendar.adapters.PharmaEventsAdapter;
import com.caltabex.pharmatool.calendar.adapters.PharmaEventsListAdapter;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.dialogActivities.AddEditNFADialog;
import com.caltabex.pharmatool.dialogActivities.addCoachPlanDialog;
import com.caltabex.pharmatool.interfaces.PhotoAddedHandler;
import com.caltabex.pharmatool.interfaces.onActivityResult_AttachmentsController;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.BooleanAndString;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.DistanceUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.ImageUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.telerik.android.common.Function;
import com.telerik.android.common.Procedure;
import com.telerik.widget.calendar.CalendarCell;
import com.telerik.widget.calendar.CalendarDayCell;
import com.telerik.widget.calendar.CalendarDayCellFilter;
import com.telerik.widget.calendar.CalendarDayCellStyle;
import com.telerik.widget.calendar.CalendarDisplayMode;
import com.telerik.widget.calendar.CalendarSelectionMode;
import com.telerik.widget.calendar.CalendarTools;
import com.telerik.widget.calendar.RadCalendarView;
import com.telerik.widget.calendar.ScrollMode;
import com.telerik.widget.calendar.WeekNumbersDisplayMode;
import com.telerik.widget.calendar.events.Event;
import com.telerik.widget.calendar.events.EventRenderMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * Serves as the callback target for the coaching-plan and NFA dialogs and for sync results; the
 * sync callbacks below are empty, so sync outcomes change nothing on this screen.
 */
public class CalendarActivity extends FragmentActivity implements
		SyncingActivity, addCoachPlanDialog.AddDone, AddEditNFADialog.AddDone,
		CalendarActivityEvents {
	/**
	 * Request codes for the image pick started in AddPhoto; onActivityResult tells the camera path
	 * from the gallery path by them.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;

	private RadCalendarView calendarView;
	private ExpandableListView listEvents;
	private PharmaEventsAdapter pharmaEventsAdapter;
	private CustomCalendarAdapter calendarAdapter;
	private TextView txtDayTitle;
	private ImageButton btnUpCaret;
	private Button btnShowToday;
	private Spinner calendarModesSpinner;
	/**
	 * Spinner positions; the spinner adapter must list week, month and year in this order, since
	 * onItemSelected maps the raw position straight to a display mode.
	 */
	private static final int SELECTION_WEEK = 0;
	private static final int SELECTION_MONTH = 1;
	private static final int SELECTION_YEAR = 2;
	private static final int CALENDAR_BACKGROUND = 1118482;
	private ProgressDialog progressDialog;
	private boolean firstTime = true;
	/**
	 * Worker pool that builds events; a new pool replaces it on every load, and it is shut down
	 * once the add methods have queued their work.
	 */
	private ExecutorService executorService;
	/**
	 * Set when the NFA dialog opens, so attachment results that come back to this activity are
	 * forwarded to that dialog.
	 */
	private onActivityResult_AttachmentsController onActivityResult_attachmentsController;
	private Menu menu;
	/**
	 * Employee whose call plans are shown and submitted; read from the logged-in system user in
	 * onCreate before any call plan query runs.
	 */
	Integer SelectedEmployeeID;
	/**
	 * Day-to-detail-events map handed out by getData; created empty in onCreate.
	 */
	HashMap<Date, List<CalendarDetailsActivity.Event>> allEventsOfCurrentPeriod;
	HashMap<Date, List<CalendarDetailsActivity.Event>> allEventsOfnextPeriod;

	/**
	 * Month status read for the display date in onCreate and set to Draft by the replan action.
	 */
	CallBusiness.CallPlanStatus status;

	CalendarDayCellStyle rejectedCellStyle;
	CalendarDayCellStyle pendingCellStyle;
	CalendarDayCellFilter rejectedCellFilter;
	CalendarDayCellFilter pendingCellFilter;
	CalendarDayCellStyle approvedCellStyle;
	CalendarDayCellFilter approvedCellFilter;
	private MenuItem submitActionBtn;
	/**
	 * Dialog that receives the picked or captured photo through displayPhoto.
	 */
	private PhotoAddedHandler dialog;
	/**
	 * Target of the camera capture; set in AddPhoto before the capture intent starts and read back
	 * in onActivityResult, so it must hold its value until the result returns.
	 */
	private Uri mImageCaptureUri;
	Period currentPeriod, nextPeriod;

	/**
	 * Queues one green Shift event per call plan of the selected employee, placed at its call date
	 * with no end time.
	 */
	private void addCallPlans(List<Event> list) {
		ArrayList<VW_CallPlan> plans = new ArrayList<>(CallPlanDAL.getAllCallPlans(SelectedEmployeeID.toString()));

		for (VW_CallPlan c : plans) {
			addEvent(list, c, c.FKShiftID, c.getName(), c.CallDate, null,
					R.color.Green, false, CalendarEventType.Shift);
		}
	}

	/**
	 * Expands each client event into purple all-day events, one per day; events with a null start
	 * or end date are skipped.
	 */
	private void addClientEvents(final List<Event> list) {
		List<com.caltabex.pharmatool.DAL.Objects.Event> events = EventDAL.getAllEvents();

		for (com.caltabex.pharmatool.DAL.Objects.Event e : events) {
			Calendar cal = DateUtil.toCal(e.StartDate);
			Calendar calLast = DateUtil.toCal(e.EndDate);
			if (cal != null && calLast != null) {
				// The do-while adds the start day before testing, so with both dates at the same
				// time of day a range from day 1 to day 3 yields day 1 and day 2, and a range
				// whose end is not after its start still yields one event on the start day.
				do {
					addEvent(list, null, null, e.EventName,
							cal.getTime(), null, R.color.Purple, true,
							CalendarEventType.Event);
					cal.add(Calendar.DAY_OF_YEAR, 1);

				} while (cal.before(calLast));
			}
		}
	}

	/**
	 * Builds a calendar event on the executor and adds it to the list.
	 * 
	 * @param list
	 * @param c
	 *            CallPlan object attached to the event, may be null
	 * @param shiftID
	 * @param eventName
	 * @param curr
	 *            start of the event
	 * @param e
	 *            end of the event, may be null
	 */
	private void addEvent(final List<Event> list, final VW_CallPlan c,
			final Integer shiftID, final String eventName, final Date curr,
			final Date e, final int color, final boolean isAllDay,
			final CalendarEventType calendarEventType) {

		// An end before the start drops the event before any work is queued; a null end passes and
		// the event is open-ended.
		if (e != null && curr != null && e.getTime() < curr.getTime()) {
			return;
		}
		// The event is built on the pool, so several pool threads add to the same list; the loader
		// waits for all of them before using it.
		executorService.execute(new Runnable() {

			@Override
			public void run() {
				// A null start produces no event.
				if (curr == null) {
					return;
				}

				PharmaEvent event = null;

				// The end is passed as a boxed Long, null for open-ended events; only call plans
				// pass a shift id.
				event = new PharmaEvent(eventName, curr.getTime(),
						e != null ? Long.valueOf(e.getTime()) : null, calendarEventType,
						shiftID);
				event.callPlan = c;
				event.setAllDay(isAllDay);
				// The color argument is a resource id, turned into an ARGB value here on the
				// worker thread.
				event.setEventColor(getResources().getColor(color));
				synchronized (list) {
					try {
						list.add(event);
					} catch (Exception e) {
						Log.e("ErrorCalender", e.toString());
					}

				}
			}
		});
	}

	/**
	 * Replaces the action-bar title with a custom view naming every period that overlaps the
	 * displayed month; for example, a display date in March looks up periods between March 1 and
	 * the last day of March. On a failure the title shows "error" if the view was already
	 * inflated.
	 */
	private void setCustomTitle() {
		
		View v =null;
		TextView titleTextView = null;
		ActionBar.LayoutParams layoutParams;
		String periodName = null;
		try {

			Date displayDate = new Date(calendarView.getDisplayDate());
			Date currentMonthStart = DateUtil.getMonthFirstDay(displayDate);
			Date currentMonthEnd = DateUtil.getMonthLastDay(displayDate);
			periodName = PeriodDAL.getPeriodsNamesInDateRangeAsString(currentMonthStart, currentMonthEnd);

			v = getLayoutInflater().inflate(R.layout.custom_actionbar, null);
			layoutParams = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			
			titleTextView = (TextView) v.findViewById(R.id.period_name);
			titleTextView.setText(periodName);

			// The custom view must be enabled and the default title hidden, or the stock title
			// would show beside it.
			getActionBar().setCustomView(v);
			getActionBar().setDisplayShowCustomEnabled(true);
			v.setLayoutParams(layoutParams);
			getActionBar().setCustomView(v);
			getActionBar().setDisplayShowTitleEnabled(false);
		} catch (Exception e) {
			try {
				titleTextView.setText("error");
				e.printStackTrace();
			} catch (Exception ex) {
				ex.toString();
			}
		}
	}

	/**
	 * Rebuilds every calendar event from the database off the UI thread while a progress dialog
	 * covers the screen; called from onCreate, from onResume after the details screen, after any
	 * successful activity result and after a coaching plan is saved.
	 */
	public void addEventsAsync() {
		Log.i("Calendddddarr", "Hereee");

		final ProgressDialog progressDialog = ProgressDialog
				.show(this, "", getString(R.string.constructing_calendar));
		// Target list shared by all event-building tasks.
		final List<Event> events = new SmartList<Event>();

		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (CalendarActivity.this) {
				// The pool must exist before the add methods run, since addEvent queues onto this
				// field; with CallerRunsPolicy a rejected task runs on the submitting loader
				// thread instead of being dropped.
				executorService = Executors.newCachedThreadPool();
				((ThreadPoolExecutor) executorService)
						.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
				// Each add method only queues tasks, so this order is the queue order, not the
				// order of events in the list, because tasks finish on many threads.
				try {
					addHolidays(events);
					addClientEvents(events);
					addCallPlans(events);
					addLeaves(events);
					addCoachPlans(events);
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}

				// shutdown lets queued tasks finish while refusing new ones, and the wait blocks
				// this loader thread, not the UI, until every event is in the list.
				executorService.shutdown();
				try {
					executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Only now is the list complete, so it is handed to the view.
				postEventsAdded(events, progressDialog);
				}
			}
		}, "CalendarLoadingThread").start();
	}

	/**
	 * Runs on the UI thread after loading: weekend colors and cell styles are applied before the
	 * events are set, then the week list is rebuilt for the first selected day if there is one.
	 */
	private void postEventsAdded(final List<Event> events,
			final ProgressDialog progressDialog) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setWeekends();
				initCellFilters();
				calendarView.getEventAdapter().setEvents(events);
				if (calendarView.getSelectedDates().size() > 0)
					listEvents
							.setAdapter(new PharmaEventsListAdapter(
									CalendarActivity.this, calendarView
											.getSelectedDates().get(0),
									calendarView));

				if (firstTime) {
					firstTime = false;
				}

				// Failures while dismissing are ignored so they cannot stop the events from
				// showing.
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Expands holidays into gray all-day events, one per day, with the same do-while rule as
	 * client events; holidays with a null start or end date are skipped.
	 */
	private void addHolidays(List<Event> list) {
		List<Holiday> holidays = HolidayDAL.getAllHolidays();

		for (Holiday h : holidays) {
			Calendar cal = DateUtil.toCal(h.StartDate);
			Calendar calLast = DateUtil.toCal(h.EndDate);
			if (cal != null && calLast != null) {
				do {
					addEvent(list, null, null, h.HolidayName, cal
							.getTime(), null, R.color.gray, true,
							CalendarEventType.Holiday);
					cal.add(Calendar.DAY_OF_YEAR, 1);
				} while (cal.before(calLast));
			} else {
				continue;
			}
		}
	}

	/**
	 * Queues the current employee's leave slots whose Status is neither 4 nor 3 as timed events:
	 * non-working time in orange as NFA_Leave, other slots in light blue as NFA_Activity. Slots
	 * pass only when StartDate and EndDate are set, but the event uses StartTime and EndTime, so
	 * an end time before the start time is dropped in addEvent.
	 */
	@SuppressWarnings("deprecation")
	private void addLeaves(List<Event> list) {
		VW_NFASlot temp = new VW_NFASlot();
		List<VW_NFASlot> leaves = temp.loadByQuery(
				"Status not in (?,?) AND FK_EmployeeID = ? ",
				new Object[] { Integer.valueOf(4), Integer.valueOf(3),
						Globals.currentEmployeeId });

		for (VW_NFASlot l : leaves) {
			if (l != null && l.StartDate != null && l.EndDate != null) {
				if (l.IsNonWorkingTime) {
					addEvent(list, null, null, l.LeaveTypeName, l.StartTime,
							l.EndTime, R.color.Orange, false,
							CalendarEventType.NFA_Leave);
				} else {
					addEvent(list, null, null, l.LeaveTypeName, l.StartTime,
							l.EndTime, R.color.LightBlue, false,
							CalendarEventType.NFA_Activity);
				}
			}
		}
	}

	/**
	 * Queues a green CoachPlan event for each plan in which the current employee is the coaching
	 * employee, labeled with the coached employee's name; plans without both times are skipped.
	 */
	private void addCoachPlans(List<Event> list) {
		VW_CoachPlan temp = new VW_CoachPlan();
		List<VW_CoachPlan> plans = temp.loadByQuery(
				" FK_CoachingEmployeeID = ? ",
				new Object[] { Globals.currentEmployeeId });

		for (VW_CoachPlan l : plans) {
			if (l != null && l.StartTime != null && l.EndTime != null) {
				addEvent(list, null, null, l.EmployeeName, l.StartTime,
						l.EndTime, R.color.Green, false, CalendarEventType.CoachPlan);
			}
		}
	}

	// Calendar appearance
	private void adjustAppearanceForScreenSize() {
		// Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. Phones in portrait draw
		// events as shapes and show week numbers inline; XLARGE screens or landscape draw event
		// text and hide week numbers.
		boolean orientationLandscape = (getResources().getConfiguration().orientation == 2);
		boolean tabletSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		if (!tabletSize && !orientationLandscape) {
			calendarView.getEventAdapter().getRenderer()
					.setEventRenderMode(EventRenderMode.Shape);
			//set week number display
			calendarView.setWeekNumbersDisplayMode(WeekNumbersDisplayMode.Inline);
		} else {
			calendarView.getEventAdapter().getRenderer()
					.setEventRenderMode(EventRenderMode.Text);
			calendarView.setWeekNumbersDisplayMode(WeekNumbersDisplayMode.None);
		}
	}

	/**
	 * Forces weeks to start on Sunday on the view's calendar and also on the widget's private
	 * static workCalendar, reached by reflection; get(null) works because the field is static. If
	 * the field is missing, only the view's calendar changes and the error is printed.
	 */
	private void adjustFirstDay() {
		Calendar c = Calendar.getInstance();
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		calendarView.setCalendar(c);

		try {
			// Set shared work calendar as well
			Field workCalendar;
			workCalendar = CalendarTools.class.getDeclaredField("workCalendar");
			workCalendar.setAccessible(true);
			((Calendar) workCalendar.get(null))
					.setFirstDayOfWeek(Calendar.SUNDAY);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	private void initButtons() {
		// The caret zooms out one level by changing the spinner, whose listener switches the view
		// mode; in year mode it does nothing.
		btnUpCaret.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (calendarView.getDisplayMode() == CalendarDisplayMode.Week) {
					calendarModesSpinner.setSelection(SELECTION_MONTH);
				} else if (calendarView.getDisplayMode() == CalendarDisplayMode.Month) {
					calendarModesSpinner.setSelection(SELECTION_YEAR);
				}
			}
		});

		// The label is today's day of month, fixed when the activity is created.
		btnShowToday.setText("" + Calendar.getInstance().get(Calendar.DATE));
		// Jumps to today; in week mode today also becomes the selected date so the list and title
		// follow it. The list is rebuilt for today in every mode, and errors are ignored.
		btnShowToday.setOnClickListener(v -> {
            try {
                Calendar calendar = Calendar.getInstance();
                calendarView.setDisplayDate(calendar.getTimeInMillis());
                if (calendarView.getDisplayMode() == CalendarDisplayMode.Week) {
                    ArrayList<Long> selectedDates = new ArrayList<Long>();
                    selectedDates.add(calendar.getTimeInMillis());
                    calendarView.setSelectedDates(selectedDates);
                }
                listEvents.setAdapter(new PharmaEventsListAdapter(CalendarActivity.this, calendar.getTimeInMillis(), calendarView));
                // true makes the title use the display date, just set to today, rather than any
                // older selection.
                updateWeekModeDayString(true);
            } catch (Exception e) {
            }
        });

	}

	/**
	 * The custom cell and event adapters must be installed before anything reads getEventAdapter,
	 * as adjustAppearanceForScreenSize and setEventTextSize do later in onCreate.
	 */
	private void initCalendarView() {
		calendarAdapter = new CustomCalendarAdapter(calendarView);
		calendarView.setAdapter(calendarAdapter);
		pharmaEventsAdapter = new PharmaEventsAdapter(calendarView);
		calendarView.setEventAdapter(pharmaEventsAdapter);
		calendarView.setScrollMode(ScrollMode.Combo);
		calendarView.setSelectionMode(CalendarSelectionMode.Single);
		calendarView.setShowTitle(false);
		calendarView.setDrawingVerticalGridLines(false);
		calendarView.setDrawingAllCells(false);
		adjustFirstDay();
	}

	private void initCalendarViewListeners() {
		calendarView
				.setOnDisplayDateChangedListener(new RadCalendarView.OnDisplayDateChangedListener() {

					@Override
					public void onDisplayDateChanged(long oldDate, long newData) {
						((CalendarModesSpinnerAdapter) calendarModesSpinner
								.getAdapter()).notifyDataSetChanged();
						updateUI();
					}
				});

		// Tapping a day opens the details screen for the first selected date with request code
		// 500; clearing onResumeCalled makes onResume reload all events when the user comes back.
		calendarView.setOnCellClickListener(cell -> {
            onResumeCalled = false;
            Intent intent = new Intent(this, CalendarDetailsActivity.class);
            if (cell instanceof CalendarDayCell) {
                List<Long> listDates = calendarView.getSelectedDates();
                if (listDates.size() > 0) {
                    intent.putExtra("selected_date", listDates.get(0));
                    startActivityForResult(intent, 500);
                }
            }

        });

		// Keeps the spinner in step with mode changes made by gestures; setting the spinner also
		// runs its listener, which applies the same mode again.
		calendarView.setOnDisplayModeChangedListener((from, to) -> {
            switch (to) {
                case Year:
                    calendarModesSpinner.setSelection(SELECTION_YEAR);
                    break;

                case Month:
                    calendarModesSpinner.setSelection(SELECTION_MONTH);
                    break;

                case Week:
                    calendarModesSpinner.setSelection(SELECTION_WEEK);
                    break;

                default:
                    break;
            }

            updateUI();
        });
	}

	/**
	 * Returns the map itself, not a copy, so callers see and change the same entries.
	 */
	public HashMap<Date, List<CalendarDetailsActivity.Event>> getData() {
		return allEventsOfCurrentPeriod;
	}

	/**
	 * Requires setContentView to have run, since every view is looked up in the inflated layout.
	 */
	private void initFields() {
		calendarView = (RadCalendarView) findViewById(R.id.calendarView);
		listEvents = (ExpandableListView) findViewById(R.id.listEvents);
		btnShowToday = (Button) findViewById(R.id.btnShowToday);
		btnUpCaret = (ImageButton) findViewById(R.id.btnUpCaret);

		txtDayTitle = (TextView) findViewById(R.id.txtDayTitle);

	}

	private void initSpinner() {
		// Initialize view
		calendarModesSpinner = (Spinner) findViewById(R.id.calendarModesSpinner);
		calendarModesSpinner
				.setAdapter(new CalendarModesSpinnerAdapter(this, calendarView));
		// Month is the starting mode.
		calendarModesSpinner.setSelection(SELECTION_MONTH);

		calendarModesSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						switch (position) {
						case SELECTION_WEEK: {
							calendarView.changeDisplayMode(
									CalendarDisplayMode.Week, true);
							// Week mode lists the events of the selected day, or of the display
							// date when nothing is selected.
							long dateToDisplay = calendarView
									.getSelectedDates() != null
									&& calendarView.getSelectedDates().size() > 0 ? calendarView
									.getSelectedDates().get(0)
									: calendarView.getDisplayDate();
							listEvents
									.setAdapter(new PharmaEventsListAdapter(
											CalendarActivity.this,
											dateToDisplay, calendarView));
							updateWeekModeDayString(false);
							btnShowToday.setVisibility(View.VISIBLE);

							btnUpCaret.setVisibility(View.VISIBLE);
							break;
						}

						case SELECTION_MONTH: {
							calendarView.changeDisplayMode(
									CalendarDisplayMode.Month, true);
							// Month and year modes show no list below the calendar.
							listEvents.setAdapter((ExpandableListAdapter) null);

							btnShowToday.setVisibility(View.VISIBLE);
							btnUpCaret.setVisibility(View.VISIBLE);
							break;
						}

						case SELECTION_YEAR: {
							calendarView.changeDisplayMode(
									CalendarDisplayMode.Year, true);
							listEvents.setAdapter((ExpandableListAdapter) null);

							// Year mode hides the today and caret buttons; the caret has no higher
							// mode to switch to.
							btnShowToday.setVisibility(View.INVISIBLE);
							btnUpCaret.setVisibility(View.INVISIBLE);
							break;
						}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Any successful result, whether from the details screen, attachments or an image pick, first
	 * removes duplicate call plans and reloads the calendar; attachment and image results are then
	 * routed below. Unsuccessful results return right after the super call.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {

		super.onActivityResult(reqCode, resultCode, data);
		String path = "";
		if (resultCode == RESULT_OK) {
			boolean removed = CallPlanDAL.removeDuplicates();
			if (removed)
				Toast.makeText(this,
						R.string.duplicate_call_plans_removed,
						Toast.LENGTH_SHORT).show();
			updateUI();
			addEventsAsync();
			updateWeekModeDayString(false);
		}
		if (resultCode != RESULT_OK)
			return;
		// Attachment request codes go to the controller set in addEmployeeLeave, which handles
		// them itself.
		if (AttchmentsControllerGridviewAdapter.checkReqCode(reqCode)) {
			onActivityResult_attachmentsController.onActivityResult(reqCode,
					resultCode, data);
			return;
		}
		// Only image picks carry a photo to attach
		if (reqCode != PICK_FROM_CAMERA && reqCode != PICK_FROM_FILE)
			return;

		// A gallery pick gives a content URI whose file path is looked up, falling back to the
		// URI's own path; a camera capture uses the URI chosen in AddPhoto.
		if (reqCode == PICK_FROM_FILE) {
			mImageCaptureUri = data.getData();

			path = ImageUtil.getRealPathFromURI(getActivity(),
					mImageCaptureUri);
			if (path == null) {
				path = mImageCaptureUri.getPath();
			}
		} else {
			path = mImageCaptureUri.getPath();
		}
		if (path == null) {

			Toast.makeText(getActivity(),
					R.string.error_determining_file_location, 1).show();
			return;
		}
		// When compression fails or yields nothing, the same file name is retried in the root of
		// external storage; for example a path ending in /DCIM/a.jpg is retried as the external
		// storage root plus /a.jpg.
		String scaledPath = "";

		try {
			scaledPath = ImageUtil.compressImage(path);
		} catch (Exception e) {
			scaledPath = "";
			e.toString();
		}
		if (StringUtil.IsNullOrEmpty(scaledPath)) {
			String path2 = path.substring(path.lastIndexOf("/") + 1);
			path = Environment.getExternalStorageDirectory() + "/" + path2;
			scaledPath = ImageUtil.compressImage(path);
		}

		// Both the scaled copy and the original path are passed to the dialog.
		if (!StringUtil.IsNullOrEmpty(scaledPath)) {
			ImageItem item = new ImageItem(scaledPath, path);
			dialog.displayPhoto(item);
		} else {
			Toast.makeText(getActivity(), R.string.error_in_attaching_image, 1)
					.show();
		}
		
	}

	/**
	 * Back in week mode returns to month view and hides the customer list fragment instead of
	 * leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if (calendarView.getDisplayMode() == CalendarDisplayMode.Week) {
			calendarModesSpinner.setSelection(SELECTION_MONTH);
			FrameLayout f = (FrameLayout) findViewById(R.id.customer_list_Fragment);
			f.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Seeds TargetEmployeeCustomers from the EmployeeCustomers rows with a positive Frequency, but
	 * only while the target table is empty, so existing rows are kept. The database is closed
	 * after the count and after the insert.
	 */
	private void initTargetEmployeeCustomersTable() {
		long count = DatabaseUtils.longForQuery(
				DBAdapter.getDatabase(),
				"SELECT" + " count(*)" + " FROM"
						+ "  TargetEmployeeCustomers", null);

		DBAdapter.getInstance().close();

		if (count > 0) {
			return;
		}

		DBAdapter
				.getDatabaseForWrite()
				.execSQL(
						"INSERT into TargetEmployeeCustomers"
								+ " select * from EmployeeCustomers where Frequency > 0"
								+ "  ");
		DBAdapter.getInstance().close();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the content view precedes the view lookups, the calendar adapters precede
		// the listeners and appearance calls that read them, and SelectedEmployeeID is set before
		// any call plan query.
		super.onCreate(savedInstanceState);
		MyApplication.adjustLanguage(this);

		SelectedEmployeeID = SystemUserDAL.getEmployeeID();
		initTargetEmployeeCustomersTable();
		setContentView(R.layout.fragment_calendar_main);
		currentPeriod = PeriodDAL.getCurrentPeriod();
		allEventsOfCurrentPeriod = new HashMap<>();
		Log.i("hashdas", "" + allEventsOfCurrentPeriod.size());

		initFields();
		initButtons();
		initCalendarView();
		initCalendarViewListeners();
		initSpinner();
		updateHandledGestures(calendarView);
		adjustAppearanceForScreenSize();
		setEventTextSize();

		// Returns early here because the menu, and so submitActionBtn, does not exist yet;
		// onCreateOptionsMenu repeats the call.
		updateUI();
		initCalendarDate();

		boolean removed = CallPlanDAL.removeDuplicates();
		if (removed)
			Toast.makeText(this,
					R.string.duplicate_call_plans_removed,
					Toast.LENGTH_SHORT).show();

		// Setting the flag stops the onResume that follows onCreate from loading everything a
		// second time.
		if (!onResumeCalled) {
			addEventsAsync();
			onResumeCalled = true;
		}
		if (DistanceUtil.gpsNotEnabled())
			noGps();

		// Status of the month shown at start; the replan action later sets it to Draft.
		status = CallPlanDAL.getMonthStatus(calendarView.getDisplayDate());
		setCustomTitle();

	}

	/**
	 * Turns the selected employee's call plans for one day into 30-minute detail events and
	 * removes the free slot each one takes from the given slot list. Organizations are named by
	 * OrganizationName with their type id as role; doctors get role 0 and a name like
	 * DoctorName@ClinicGroupName when the clinic has a group. If a lookup fails the plan keeps the
	 * name Customer and the previous plan's role, or -1 for the first.
	 */
	public ArrayList<CalendarDetailsActivity.Event> getDateCallPlanEvents(
			Date date, ArrayList<CalendarDetailsActivity.Event> event) {
		ArrayList<CalendarDetailsActivity.Event> mainEvents = new ArrayList<CalendarDetailsActivity.Event>();
		ArrayList<CallPlan> callPlans = CallPlanDAL.getCallPlans(
				DateUtil.formatDBDate(date), SelectedEmployeeID.toString());

		String allids = "";
		int role = -1;
		for (CallPlan plan : callPlans) {

			if (plan.FKOrganizationID != null)

				allids += plan.FKOrganizationID + ",";
			else
				allids += plan.FKDoctorID + ",";

			String name = "Customer";
			try {
				if (plan.FKOrganizationID != null) {
					Organization org = (Organization) new Organization()
							.loadByPrimaryKey2(plan.FKOrganizationID);
					role = org.FKOrganizationTypeID;
					name = org.OrganizationName;
				} else if (plan.FKDoctorID != null) {
					role = 0;
					DoctorClinic doctorClinic = (DoctorClinic) new DoctorClinic()
							.loadByPrimaryKey2(plan.FKDoctorClinic);
					Doctor doc = (Doctor) new Doctor().loadByPrimaryKey2(plan.FKDoctorID);
					String doctorName = doc.DoctorName;

					if (doctorClinic.FK_ClinicGroupID != null) {
						ClinicGroup c = (ClinicGroup) new ClinicGroup()
								.loadByPrimaryKey2(doctorClinic.FK_ClinicGroupID);
						name = doctorName + "@" + c.ClinicGroupName;
					} else {
						name = doctorName;
					}
					role = 0;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			DateTime time = new DateTime(date);
			Calendar calendar = time.toCalendar(Locale.getDefault());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);

			// The start time wins over the call date: a plan starting at 10:30 removes the 10:30
			// slot and shows at 10:30, while a plan with only a call date uses that date's time of
			// day.
			Date callPlanStart = plan.StartTime != null ? plan.StartTime
					: plan.CallDate;
			calendar.setTime(callPlanStart);
			removeUserdSlot(event, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));

			mainEvents.add(new CalendarDetailsActivity.Event(name,
					plan.getCustAddress(), calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), 30, android.R.color.holo_green_dark,
					plan.CallPlanID, calendar.getTime(), role, 0,
					plan.Status, 2));

		}
		return mainEvents;
	}

	/**
	 * Removes at most one slot, the first whose hour and minute match exactly; a plan at 10:15
	 * matches no half-hour slot, so no slot is removed.
	 */
	private void removeUserdSlot(
			ArrayList<CalendarDetailsActivity.Event> event, int hour, int minutes) {

		CalendarDetailsActivity.Event hourEvent = null;
		for (CalendarDetailsActivity.Event ev : event) {
			if (ev.hour == hour && ev.minute == minutes) {
				hourEvent = ev;
				break;
			}
		}
		event.remove(hourEvent);

	}

	/**
	 * Builds the day's free slots: for each of the 24 hours it probes :00 and :30 and adds a
	 * transparent 30-minute slot of type 6 whenever ShiftDAL.selectCustomShift returns a shift for
	 * that moment, so a day has at most 48 slots.
	 */
	public ArrayList<CalendarDetailsActivity.Event> resetAllevent(Date date) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		ArrayList<CalendarDetailsActivity.Event> eventlist = new ArrayList<CalendarDetailsActivity.Event>();
		Integer color = 0;
		for (int hours = 0; hours < 24; hours++) {

			calendar.set(Calendar.HOUR_OF_DAY, hours);
			calendar.set(Calendar.MINUTE, 0);
			if (ShiftDAL.selectCustomShift(calendar.getTime()) != null) {
				eventlist.add(new CalendarDetailsActivity.Event("", "", hours,
						0, 30, android.R.color.transparent, null, calendar
								.getTime(), -1, color, null, 6));

			}
			calendar.set(Calendar.MINUTE, 30);
			// calendar2 is a copy of the :30 moment used only for the lookup; calendar itself
			// supplies the slot time.
			Calendar calendar2 = Calendar.getInstance();
			calendar2.setTime(calendar.getTime());

			if (ShiftDAL.selectCustomShift(calendar2.getTime()) != null) {

				eventlist.add(new CalendarDetailsActivity.Event("", "", hours,
						30, 30, android.R.color.transparent, null, calendar
								.getTime(), -1, color, null, 6));
			}
		}
		return eventlist;
	}

	/**
	 * Order matters: free slots are built first so call plans and leaves can remove the slots they
	 * take before their own events are added; out-of-shift slots are appended last and are never
	 * removed.
	 */
	public ArrayList<CalendarDetailsActivity.Event> getEvents(Date date) {
		ArrayList<CalendarDetailsActivity.Event> mainevents = new ArrayList<CalendarDetailsActivity.Event>();
		mainevents = resetAllevent(date);
		mainevents.addAll(getDateCallPlanEvents(date, mainevents));
		mainevents.addAll(addEmployeeLeave(date, mainevents));
		mainevents.addAll(ShiftDAL.getOutOfShiftSlots(date));
		return mainevents;
	}

	/**
	 * Fills allEventsOfCurrentPeriod day by day from the current period's FromDate while before
	 * ToDate, keyed by the date object passed to getEvents. The loop advances only through
	 * DateUtil.incrementDay on that same object, and the counter caps it at 31 passes either way.
	 */
	private void initCurrentAndNextEventsDetails() {
		Date date = currentPeriod.FromDate;
		int i = 31;
		while (DateUtil.timeIsBefore(date, currentPeriod.ToDate)) {
			if (i-- <= 0)
				break;
			ArrayList<CalendarDetailsActivity.Event> dateEvents = getEvents(date);
			if (dateEvents != null)
				allEventsOfCurrentPeriod
						.put(date,
								dateEvents);
			DateUtil.incrementDay(date);
		}

	}

	/**
	 * Adds three cell styles on each load: red text on weekends, green background, text and border
	 * on cells the approved filter accepts, and a green border on today whose 4dp width is
	 * converted to pixels for the screen's density.
	 */
	private void initCellFilters() {
		// weekend filter
		CalendarDayCellFilter weekEndFilter = new CalendarDayCellFilter();
		weekEndFilter.setIsWeekend(true);

		CalendarDayCellStyle weekEndStyle = new CalendarDayCellStyle();
		weekEndStyle.setFilter(weekEndFilter);
		weekEndStyle.setTextColor(Color.RED);
		
		calendarView.addDayCellStyle(weekEndStyle);

		approvedCellFilter = new CalendarDayCellFilter();
		approvedCellStyle = new CalendarDayCellStyle();
		approvedCellFilter.setCustom(new Function<CalendarCell, Boolean>() {

			@Override
			public Boolean apply(CalendarCell element) {
				if (getDayStatus(element) == CallBusiness.CallPlanStatus.Approved.code) {
					Log.i("planStatus", "trueeeeeee");
					return true;
				}
				return false;
			}
		});

		approvedCellStyle.setBackgroundColor(Color.GREEN);
		approvedCellStyle.setFilter(approvedCellFilter);
		approvedCellStyle.setTextColor(Color.GREEN);
		approvedCellStyle.setBorderColor(Color.GREEN);

		// Style customization
		calendarView.addDayCellStyle(approvedCellStyle);

		// Today style
		CalendarDayCellFilter todayCellFilter = new CalendarDayCellFilter();
		todayCellFilter.setIsToday(true);

		CalendarDayCellStyle todayCellStyle = new CalendarDayCellStyle();
		todayCellStyle.setFilter(todayCellFilter);
		todayCellStyle.setBorderColor(Color.GREEN);
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				4, getResources().getDisplayMetrics());
		todayCellStyle.setBorderWidth(px);

		// Style customization
		calendarView.addDayCellStyle(todayCellStyle);
	}

	/**
	 * Returns the constant 2 for any cell, without reading the cell's date.
	 */
	private int getDayStatus(CalendarCell element) {

		return 2;
	}

	/**
	 * Shows the no-GPS toast and posts its cancel after toastDuration milliseconds, 1000000 ms
	 * being about 16.7 minutes, on a handler bound to the calling thread.
	 */
	private void noGps() {
		final Toast t = Toast.makeText(getApplicationContext(),
				R.string.no_gps, Toast.LENGTH_LONG);
		t.show();

		//Set the duration here for ms
		int toastDuration = 1000000;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				t.cancel();
			}
		}, toastDuration);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Starts the view at the current moment.
	 */
	private void initCalendarDate() {
		// Initialize display date
		Calendar calendar = Calendar.getInstance();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			calendarView.setDisplayDate(calendar.getTimeInMillis());
		} else {
			calendarView.setDisplayDate(calendar.getTimeInMillis());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Keeps the menu and submit item so updateUI can toggle them; the overflow, leave and
		// activity items are always shown. updateUI runs here because earlier calls returned
		// before the menu existed.
		this.menu = menu;

		getMenuInflater().inflate(R.menu.add_call_plan, menu);

		submitActionBtn = menu.findItem(R.id.menu_submit);
		menu.findItem(R.id.overflow).setVisible(true);
		menu.findItem(R.id.itemNewLeave).setVisible(true);
		menu.findItem(R.id.itemNewActivity).setVisible(true);

		updateUI();

		return true;
	}

	/**
	 * Coaching plans can be added only when getSubDistinctEmployee returns a non-empty list.
	 */
	private boolean addingCoachPlanAvailabel() {
		ArrayList employees = EmployeeDAL
				.getSubDistinctEmployee();
		return employees != null && employees.size() > 0;
	}

	/**
	 * true opens the dialog for a new leave, false for a new activity. The dialog is kept both as
	 * the photo receiver and as the attachment result handler, so both kinds of result reach it
	 * through this activity.
	 */
	private void addEmployeeLeave(boolean act) {
		NonFieldFragment.getInstance(this);
		dialog = new AddEditNFADialog(null, this, null, act);
		onActivityResult_attachmentsController = (onActivityResult_AttachmentsController) dialog;
		dialog.show();

	}

	/**
	 * Opens the coaching-plan dialog at the current date; its outcome arrives in
	 * onCoachingPlanAdded or onCoachingPlanRejected.
	 */
	private void addCoachingPlan() {
		Calendar calendar = Calendar.getInstance();
		Date date = DateUtil.getCurrentDate();
		calendar.setTime(date);
		NonFieldFragment.getInstance(this);
		new addCoachPlanDialog(this,this,calendar).show();

	}

	/**
	 * Returns the current employee's leave and activity slots on the given day as detail events,
	 * skipping statuses 3 and 4 and slots without a start time, and removes from the given list
	 * every free half-hour slot that each one spans.
	 */
	public ArrayList<CalendarDetailsActivity.Event> addEmployeeLeave(
			Date date, ArrayList<CalendarDetailsActivity.Event> event) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		ArrayList<CalendarDetailsActivity.Event> mainEvents = new ArrayList<CalendarDetailsActivity.Event>();

		int durmin;
		VW_NFASlot temp = new VW_NFASlot();

		// The date and employee id are joined into the SQL text; the status filter is checked
		// again in the loop below.
		List<VW_NFASlot> slots = temp.loadByQuery(
				"Status not in (3,4) AND date(DayInBetween) = date('"
						+ DateUtil.formatDBDate(date)
						+ "') AND FK_EmployeeID = "
						+ Globals.currentEmployeeId);
		for (VW_NFASlot vw_NFASlot : slots) {

			if (vw_NFASlot.Status != 4 && vw_NFASlot.Status != 3) {
				if (vw_NFASlot.StartTime != null && vw_NFASlot.EndTime != null) {
					durmin = ShiftDAL.getDatesDifference(vw_NFASlot.StartTime,
							vw_NFASlot.EndTime);
					calendar.setTime(vw_NFASlot.StartTime);

					// Each unit of the ShiftDAL difference counts as half an hour: a difference of
					// 3 gives (3 / 2) * 60 = 60, plus 30 for the odd remainder, so 90 minutes, and
					// a difference of 4 gives 120.
					int modulus = durmin % 2;
					durmin = (durmin / 2) * 60;
					if (modulus != 0) {
						durmin += 30;
					}

					removeNFASlots(event, vw_NFASlot.StartTime,
							vw_NFASlot.EndTime);

					// The last argument marks the kind: 0 for non-working time shown in orange, 1
					// for activities in light blue.
					if (vw_NFASlot.IsNonWorkingTime) {

						mainEvents.add(new CalendarDetailsActivity.Event(
								vw_NFASlot.LeaveTypeName, "", calendar
										.get(Calendar.HOUR_OF_DAY), calendar
										.get(Calendar.MINUTE), durmin,
								R.color.Orange, vw_NFASlot.EmployeeLeaveID,
								calendar.getTime(), -1, 0, vw_NFASlot.Status,0));

					} else {
						mainEvents.add(new CalendarDetailsActivity.Event(
								vw_NFASlot.LeaveTypeName, "", calendar
										.get(Calendar.HOUR_OF_DAY), calendar
										.get(Calendar.MINUTE), durmin,
								R.color.LightBlue, vw_NFASlot.EmployeeLeaveID,
								calendar.getTime(), -1, 0, vw_NFASlot.Status,1));
					}

				}
			}
		}
		return mainEvents;
	}

	/**
	 * Walks from start to end in 30-minute steps and drops the free slot at each step; for example
	 * 9:00 to 10:30 removes 9:00, 9:30 and 10:00. The loop stops once a step reaches or passes
	 * endTime, and a null endTime removes nothing.
	 */
	private void removeNFASlots(
			ArrayList<CalendarDetailsActivity.Event> event, Date startTime,
			Date endTime) {

		while (endTime != null && startTime.getTime() < endTime.getTime()) {

			Calendar hour = Calendar.getInstance();
			hour.setTime(startTime);
			removeUserdSlot(event, hour.get(Calendar.HOUR_OF_DAY),
					hour.get(Calendar.MINUTE));
			startTime = DateUtil.incrementMinutes(startTime, 30);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The super call runs first, so an item the parent handles never reaches the switch.
		if (super.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.menu_details: {
			new CallPlanDetailsDialog(new Date(calendarView.getDisplayDate()))
					.show(getFragmentManager(),
							CallPlanDetailsDialog.class.getSimpleName());
			return true;
		}
		// Replan sets both call plans and coach plans for the displayed date back to Draft, then
		// refreshes the title and menu.
		case R.id.menu_replan: {
			long displayDate = calendarView.getDisplayDate();
			CallPlanDAL.setCallPlanStatus(
					DateUtil.getCalendarInstance(displayDate),
					CallBusiness.CallPlanStatus.Draft);
			CoachPlanDal.setCoachPlanStatus(
					DateUtil.getCalendarInstance(displayDate),
					CallBusiness.CallPlanStatus.Draft);
			status = CallBusiness.CallPlanStatus.Draft;
			updateUI();
			return true;
		}
		// The submit dialog receives this activity; onApplySubmit below passes the chosen range to
		// submitPlan.
		case R.id.menu_submit: {
			initSubmitPlanWork();
			return true;
		}
		case android.R.id.home:
			finish();
			return true;
		case R.id.itemNewLeave:
			addEmployeeLeave(true);
			return true;
		case R.id.itemNewActivity:
			addEmployeeLeave(false);
			return true;
		case R.id.itemNewCoachingPlan:
			addCoachingPlan();
			return true;
		
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initSubmitPlanWork() {
		SubmitDialogCalendar d = new SubmitDialogCalendar(this);
		d.show(getFragmentManager(), null);
	}

	/**
	 * Sizes event text from the theme's textAppearanceMedium style: the style resource is resolved
	 * first, then its textSize is read in pixels, with -1 when the style sets none. The TypedArray
	 * is recycled after the read.
	 */
	private void setEventTextSize() {
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.textAppearanceMedium,
				typedValue, true);
		int[] textSizeAttr = new int[] { android.R.attr.textSize };
		int indexOfAttrTextSize = 0;
		TypedArray a = obtainStyledAttributes(typedValue.resourceId,
				textSizeAttr);
		int textSize = a.getDimensionPixelSize(indexOfAttrTextSize, -1);
		calendarView.getEventAdapter().getRenderer()
				.setEventTextSize(textSize);
		a.recycle();
	}

	/**
	 * Colors weekend cells gray. The flags are indexed by Calendar.DAY_OF_WEEK values 1 to 7, so
	 * index 0 stays unused and a WeekEndDay above 7 would throw.
	 */
	private void setWeekends() {
		final boolean[] isWE = new boolean[8]; // Calendar.SUNDAY = 1 /
												// Calendar.SATURDAY = 7
		List<WeekEnd> weekEnds = WeekEndDAL.getAllWeekEnds();
		for (int i = 0; i < weekEnds.size(); i++) {
			isWE[weekEnds.get(i).WeekEndDay] = true;
		}
		calendarView.setCustomizationRule(new Procedure<CalendarCell>() {
			@Override
			public void apply(CalendarCell calendarCell) {
				// The view's calendar is cloned so that moving it to each cell's date leaves the
				// calendar the view uses unchanged.
				Calendar currentMonth = (Calendar) (calendarView.getCalendar())
						.clone();
				currentMonth.setTimeInMillis(calendarCell.getDate());
				if (isWE[currentMonth.get(Calendar.DAY_OF_WEEK)]) {
					// Masking with 0x00ffffff drops the alpha byte before the color becomes a hex
					// string that is parsed back.
					String color = "#"
							+ Integer.toHexString(ContextCompat.getColor(
									getActivity(), R.color.Gray_400) & 0x00ffffff);
					Log.i("sadasdasdas", color);
					calendarCell.setBackgroundColor(Color.parseColor(color),
							Color.parseColor(color));
				}
			}
		});
	}

	/**
	 * Submits every Draft call plan and coach plan of the selected employee between from and to,
	 * in the background behind a progress dialog.
	 */
	private  void submitPlan(final Date from, final Date to) {
		new AsyncTask<Void, Void, BooleanAndString>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = ProgressDialog.show(getActivity(), "",
						getString(R.string.constructing_calendar));
			}

			@Override
			protected BooleanAndString doInBackground(Void... params) {
				
				
				ArrayList<CallPlan> callPlans = CallPlanDAL
						.getCallPlansInDateRange(from, to, SelectedEmployeeID,
								PharmaConstants.CallPlanStatus.Draft.code);
				
				ArrayList<CoachPlan> coachPlans = CoachPlanDal
						.getCoachPlansInDateRange(from, to, SelectedEmployeeID,
								PharmaConstants.CallPlanStatus.Draft.code);
				
				BooleanAndString res = new BooleanAndString();
				res.res_string = getString(R.string.failed_to_save);
				// Both lists are set to Submitted if either has entries, and the result is true
				// only when both updates succeed; with no drafts at all the result is false with
				// the no_calls_were_assigned message.
				if (callPlans != null && callPlans.size() != 0
						|| coachPlans != null && coachPlans.size() != 0) {

					res.res_boolean = CallPlanDAL.setCallPlanStatus(callPlans,
							PharmaConstants.CallPlanStatus.Submitted.code);
					res.res_boolean &= CoachPlanDal.setCoachPlanStatus(
							coachPlans,
							PharmaConstants.CallPlanStatus.Submitted.code);
				} else {
					res.res_boolean = false;
					res.res_string = getString(R.string.no_calls_were_assigned);
				}

				return res;
			}

			@Override
			protected void onPostExecute(BooleanAndString result) {
				super.onPostExecute(result);
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// On success the changed plans are synced back through RequestHandler with this
				// activity as the SyncingActivity.
				if (result.res_boolean) {
					RequestHandler
							.syncBackCallPlan(((SyncingActivity) getActivity()));
					RequestHandler
							.syncBackCoachPlan(((SyncingActivity) getActivity()));
					Toast.makeText(getActivity(),
							R.string.plan_submitted_successfully,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							result.res_string, Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	private  void updateHandledGestures(RadCalendarView calendarView) {
		calendarView.setHorizontalScroll(true);
	}

	/**
	 * Does nothing until the options menu exists. Otherwise it refreshes the title and, posted to
	 * the calendar's message queue, shows the submit item only in month mode and the new coaching
	 * plan item only when addingCoachPlanAvailabel is true.
	 */
	private void updateUI() {
		if (submitActionBtn == null)
			return;
		Log.i("updateUI", "called");
		setCustomTitle();

		calendarView.post(new Runnable() {
			@Override
			public void run() {
				submitActionBtn.setVisible(true);

				if (calendarView.getDisplayMode() != CalendarDisplayMode.Month && menu != null) {
					submitActionBtn.setVisible(false);
				}
				if (menu != null) {

					if (addingCoachPlanAvailabel()) {
						Log.i("CoachPlanAvailabel", "available");
						menu.findItem(R.id.itemNewCoachingPlan).setVisible(true);
					} else
						menu.findItem(R.id.itemNewCoachingPlan).setVisible(
								false);
				}
			}
		});
	}

	/**
	 * Writes a title like MONDAY, MARCH 4 in MyApplication.locale; the selected date wins unless
	 * byDisplayDate is true or nothing is selected.
	 */
	private void updateWeekModeDayString(boolean byDisplayDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(calendarView.getDisplayDate());
		if (!byDisplayDate && calendarView.getSelectedDates() != null
				&& calendarView.getSelectedDates().size() > 0)
			cal.setTimeInMillis(calendarView.getSelectedDates().get(0));
		txtDayTitle.setText(String.format("%s, %s %d", cal.getDisplayName(
				Calendar.DAY_OF_WEEK, Calendar.LONG, MyApplication.locale)
				.toUpperCase(), cal.getDisplayName(Calendar.MONTH,
				Calendar.LONG, MyApplication.locale).toUpperCase(), cal
				.get(Calendar.DAY_OF_MONTH)));

	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("Calendddddarr", "onPause");
	}

	/**
	 * false means the next onResume reloads all events; onCreate and onResume set it, and a
	 * day-cell click clears it before opening the details screen.
	 */
	boolean onResumeCalled = false;

	@Override
	public void onResume() {
		super.onResume();

		if (!onResumeCalled) {
			Log.i("Calendddddarr", "onResumeCalled Not called");

			addEventsAsync();
			onResumeCalled = true;
		} else {
			Log.i("Calendddddarr", "onResumeCalled alraedy called");

		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Sync callbacks required by SyncingActivity; they take no action.
	 */
	@Override
	public void refresh() {

	}

	@Override
	public void handleSyncFailure(SyncTask.TaskType taskType) {

	}

	@Override
	public void handleSyncSuccess(SyncTask.TaskType taskType) {

	}

	@Override
	public void handleSyncResult() {

	}

	/**
	 * After a coaching plan is saved the whole calendar reloads so the new plan appears.
	 */
	@Override
	public void onCoachingPlanAdded() {
		Toast.makeText(this, getString(R.string.saved_successfully),
				Toast.LENGTH_SHORT).show();
		addEventsAsync();
	}

	@Override
	public void onCoachingPlanRejected(String rejectionMsg) {
		Toast.makeText(this, rejectionMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Offers camera or gallery as the photo source for the NFA dialog. Position 0 is the camera,
	 * capturing into a timestamped jpg in external storage; any other position opens a chooser for
	 * image content.
	 */
	@Override
	public void AddPhoto() {
		String from_camera = getString(R.string.from_camera);
		String from_sd_card = getString(R.string.from_sd_card);
		final String[] items = new String[] { from_camera, from_sd_card };
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_image);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// pick from
				// camera
				if (item == 0) {
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);

					File file = new File(
							Environment.getExternalStorageDirectory(),
							"tmp_avatar_"
									+ String.valueOf(System
											.currentTimeMillis()) + ".jpg");
					// From Android N a file URI may not be handed to another app, so a
					// FileProvider content URI is used there.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
						mImageCaptureUri = Uri.fromFile(file);
					} else {
						mImageCaptureUri = FileProvider.getUriForFile(
								adapter.getContext(),
								"com.caltabex.pharmatool.provider", file);
					}
					try {

						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								mImageCaptureUri);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(CalendarActivity.this, R.string.error, Toast.LENGTH_LONG).show();
					}

					// The source list dialog is dismissed only on the camera path.
					dialog.cancel();
				} else {
					// pick from file
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent,
							"Complete action using"), PICK_FROM_FILE);
				}
			}
		});

		final AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Callback from the submit dialog with the chosen date range.
	 */
	@Override
	public void onApplySubmit(Date from, Date to) {
		submitPlan(from,to);
	}

}
