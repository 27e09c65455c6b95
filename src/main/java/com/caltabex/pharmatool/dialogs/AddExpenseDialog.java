/*
 * Collects a new expense in a fixed-size, non-cancelable dialog that has to be opened from an
 * ExpensesActivity, which it uses for photos, tab switching and refreshing the list. The
 * constructor builds the layout and sizes the window. initUI then fills the type spinner, wires
 * the buttons, sets up attachments and prepares the date picker. Submit runs saveExpense, which
 * checks the date button text and the form fields in order, copies them into the Expense and
 * stores it under a fresh UUID. It then saves the attachments under that ID and, for pending
 * expenses, asks RequestHandler to sync employee expense requests. Sync outcomes reported through
 * the SyncingActivity callbacks are shown as toasts.
 */
package com.caltabex.pharmatool.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.GridViewAdapter;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.ExpenseDAL;
import com.caltabex.pharmatool.DAL.ExpenseTypeDAL;
import com.caltabex.pharmatool.DAL.MessageTemplateDAL;
import com.caltabex.pharmatool.DAL.Objects.Entity;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.DAL.Objects.ExpenseType;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.activities.ExpensesActivity;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.interfaces.PhotoAddedHandler;
import com.caltabex.pharmatool.interfaces.onActivityResult_AttachmentsController;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class AddExpenseDialog extends Dialog implements PhotoAddedHandler, SyncingActivity,
        onActivityResult_AttachmentsController {

	/**
	 * The window takes these fractions of the screen width and height; initDisplaySize shows a
	 * worked size.
	 */
	private static final double DIALOGHEIGHTPERCENTAGE = 0.75;
	private static final double DIALOGWIDTHPERCENTAGE = 0.6;
	/**
	 * Status codes written to Expense.ExpenseStatus; saveExpense also picks the tab from them
	 * (PENDING shows tab 0 and starts a sync, CANCELLED shows tab 3). Submit always passes
	 * PENDING.
	 */
	static final int PENDING = 0;
	static final int CANCELLED = 1;

	private Button pickStartDate;

	/**
	 * Date the picker reopens on. initDatePicker sets it once to today and the date-set listener
	 * never changes it, so each opening starts from today again.
	 */
	private int StartDay;
	private int StartMonth;
	private int StartYear;

	/**
	 * Holds the database-formatted picked date, or the text "null" after Discard; saveExpense
	 * reads the button text, not this field.
	 */
	private String chosenStartDate;
	/**
	 * Assigned by casting the constructor's context, so that context has to be an ExpensesActivity
	 * or construction throws ClassCastException.
	 */
	final ExpensesActivity activity;
	/**
	 * Photo items for the grid; initGridView hands this list to the adapter and displayPhoto
	 * appends to it.
	 */
	final ArrayList<ImageItem> expenseImages = new ArrayList<ImageItem>();
	GridViewAdapter customGridAdapter;
	AttachmentsControllerView attachmentsControllerView;
	Context context;
	Activity expenseActivity = null;

	/**
	 * Initialise the dialog and its layout.
	 * @param context
	 * @param expense
	 */
	AddExpenseDialog(Context context, Expense expense) {
		// Field initializers, including mStartDateSetListener, run right after this super call, so
		// the listener already exists when initDatePicker uses it below.
		super(context, R.style.CustomAlertDialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_expense_dialog);

		View v = findViewById(R.id.relative_addexpense);
		v.setVisibility(View.VISIBLE);

		TextView textViewTitle = (TextView) findViewById(R.id.dialogTitle);
		textViewTitle.setText(R.string.new_expense);

		View titleDivider = findViewById(R.id.divider);
		titleDivider.setVisibility(View.GONE);

		// The back key and outside touches do not close the dialog; only the close, delete and
		// submit handlers call dismiss.
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// Must be assigned before initDisplaySize, which reaches the window manager through this
		// field.
		activity = (ExpensesActivity) context;

		initDisplaySize();

		initUI(context, expense);

		// hide soft keyboard on showing the dialog
		this.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// HIDE_IMPLICIT_ONLY hides the keyboard only when the user did not open it
				// explicitly.
				InputMethodManager mgr = (InputMethodManager) context
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				mgr.hideSoftInputFromWindow(((Dialog) dialog).getWindow()
						.getDecorView().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		});
	}

	public AddExpenseDialog(Context context) {
		// Starts from a blank Expense; populateExpenseFields fills it in at submit time.
		this(context, new Expense());
		this.context = context;
		this.expenseActivity = getOwnerActivity();
	}

	@Override
	public Activity getActivity() {
		return getOwnerActivity();
	}

	/**
	 * Display 'Sync failed' message on receiving a wrong sync result.
	 */
	@Override
	public void handleSyncFailure(SyncTask.TaskType e) {
		Toast.makeText(getActivity(), R.string.SyncFail, Toast.LENGTH_LONG).show();
	}

	/**
	 * Display 'Sync successful' message on receiving a sync result.
	 */
	@Override
	public void handleSyncSuccess(SyncTask.TaskType taskType) {
		Toast.makeText(getActivity(), R.string.SynSuccessful, Toast.LENGTH_LONG).show();
	}

	/**
	 * Make sync request for EmployeeExpense requests.
	 * @param syncingActivity -Instance of the Syncing Activity.
	 */
	public void syncBackExpenseReq(SyncingActivity syncingActivity) {
		// Asks RequestHandler to sync back employee expense requests for the given syncing
		// activity; saveExpense passes the dialog's context here.
		RequestHandler.syncBack(false, syncingActivity,
				RequestHandler.EmployeeExpenseReq);
	}

	/**
	 * Update expense images list and refresh the grid view.
	 * @param imageItem - An expense imageitem object.
	 */
	@Override
	public void displayPhoto(ImageItem imageItem) {
		// initGridView built the adapter over expenseImages, so notifying it lets the grid show
		// the new item.
		expenseImages.add(imageItem);
		customGridAdapter.notifyDataSetChanged();
	}

	/**
	 * Initialise buttons of Add Expense dialog.
	 * @param context
	 * @param expense
	 * @param expensesTypes
	 */
	private void initButtons(final Context context, final Expense expense,
			final ArrayList<ExpenseType> expensesTypes) {
		EditText et = (EditText) findViewById(R.id.textViewDesc);
		// Scrolling movement lets a long description scroll inside its field.
		et.setMovementMethod(new ScrollingMovementMethod());

		Button pickExpenseDateButton = (Button) findViewById(R.id.pickExpenseDate);
		Calendar cal = Calendar.getInstance();
		// Shows today's date at first, so saveExpense's date check passes until Discard puts the
		// placeholder text back.
		pickExpenseDateButton.setText(DateUtil.formatUIDate(cal));

		View PhotoButton = findViewById(R.id.buttonExpensePhoto);

		// click event for Photo button
		PhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the photo grid row visible before the activity starts adding a photo.
				TableRow tr = (TableRow) findViewById(R.id.tableRowExpensePhotoGridView);
				tr.setVisibility(View.VISIBLE);
				activity.AddPhoto();
			}
		});

		View submitButton = findViewById(R.id.submitButton);

		// click event for Submit button
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveExpense(context, expense, expensesTypes, PENDING);
			}
		});

		View saveButton = findViewById(R.id.saveButton);
		// click event for Save button
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		View cancelButton = findViewById(R.id.closeButton);
		// click event for Back button
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the stored expense by its ID, then refreshes the activity's list so the
				// row is gone before the dialog closes.
				ExpenseDAL.deleteExpense(expense.ExpenseID);
				activity.refreshList();
				Toast.makeText(
						context,
						R.string.expense_deleted,
						Toast.LENGTH_SHORT).show();
				dismiss();
			}
		});
	}

	/**
	 * Initialise Display size
	 */
	private void initDisplaySize() {

		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;

		// Worked example: a 1080×1920 display gives a 648×1440 window, since 1080×0.6 = 648 and
		// 1920×0.75 = 1440. Fractional pixels are cut off by the int casts.
		if (getWindow() != null)
			getWindow().setLayout((int) (width * DIALOGWIDTHPERCENTAGE),
					(int) (height * DIALOGHEIGHTPERCENTAGE));
	}

	/**
	 * Initialise the Gridview.
	 * @param expense
	 */
	void initGridView(Expense expense) {

		GridView gridView = (GridView) findViewById(R.id.ExpensePhotoGridView);
		// Tapping a thumbnail opens PhotoDialog with the item, the grid adapter and its position,
		// so that dialog can act on the grid's data.
		gridView.setOnItemClickListener((parent, v, position, id) -> {
			ImageItem item = (ImageItem) parent
					.getItemAtPosition(position);
			PhotoDialog dialog = new PhotoDialog(activity,
					item, customGridAdapter,
					position);
			dialog.show();
		});

		customGridAdapter = new GridViewAdapter(activity,
				android.R.layout.simple_gallery_item, expenseImages);

		gridView.setAdapter(customGridAdapter);
	}

	/**
	 * Initialise AttachmentsController View.
	 * @param attachmentTypeId - Attachment Type ID.
	 * @param entityId - An Entity ID.
	 */
	private void initAttachmentsController(int attachmentTypeId, Integer entityId) {
		// Looks up the entity record for entityId. If none exists, the photo row keeps its layout
		// state and attachmentsControllerView stays null, which saveExpense checks before
		// inserting attachments.
		Entity entity = (Entity) new Entity().loadByPrimaryKey2(entityId);
		if (entity == null)
			return;

		// The entity's Attachments flag decides between hiding the photo row and setting up the
		// attachment controller for the given attachment type.
		if (!entity.Attachments) {
			TableRow TableRowExpensePhoto = (TableRow) findViewById(R.id.tableRowExpensePhoto);
			TableRowExpensePhoto.setVisibility(View.GONE);
		} else {
			attachmentsControllerView = (AttachmentsControllerView) findViewById(R.id.attachmentsControllerView);
			attachmentsControllerView.initAttachmentsController(attachmentTypeId, entityId,
					null, activity, null);
		}
	}

	/**
	 * Set expenses types.
	 * @param context
	 * @param expensesTypes
	 */
	void initSpinner(Context context, ArrayList<ExpenseType> expensesTypes) {
		ArrayList<String> types = new ArrayList<String>();

		// Row 0 is the select-type prompt, so spinner position p maps to expensesTypes index p −
		// 1; populateExpenseFields depends on this offset.
		types.add(getContext().getResources().getString(R.string.selectType));

		for (int i = 0; i < expensesTypes.size(); i++) {
			ExpenseType exType = expensesTypes.get(i);
			types.add(exType.ExpenseTypeName);
		}
		Spinner spinnerType = (Spinner) findViewById(R.id.spinnerType);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item, types);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerType.setAdapter(adapter);
	}

	/**
	 * Set expenses types.
	 * @param context
	 * @param expensesTypes
	 * @param expense
	 */
	void initSpinner(Context context, ArrayList<ExpenseType> expensesTypes, Expense expense) {
		// Forwards to the two-argument overload; the expense argument is not read here.
		initSpinner(context, expensesTypes);
	}

	/**
	 * Initialise the UI objects.
	 * @param context
	 * @param expense
	 */
	void initUI(Context context, Expense expense) {
		// Loaded once and shared by the spinner and the submit handler, which keeps spinner
		// positions and list indexes aligned.
		ArrayList<ExpenseType> expensesTypes = ExpenseTypeDAL.getAllExpenseTypes();

		//show currency code in the header if it has been specified
		TextView tvAmount = findViewById(R.id.amount_expense_edit_dialogue);
		String currencyCode = ApplicationSettingDAL.getCurrencyCode();
		// A null or empty code leaves the label plain; a code such as USD gives the label followed
		// by " (USD)".
		if (currencyCode == null || currencyCode.isEmpty())
			tvAmount.setText(getContext().getResources().getString(R.string.amountExpense));
		else
			tvAmount.setText(getContext().getResources().getString(R.string.amountExpense) + " (" + currencyCode + ")");

		initSpinner(context, expensesTypes, expense);
		initButtons(context, expense, expensesTypes);
		// attachment type 2, owner entity 6
		initAttachmentsController(2, 6);
		initDatePicker();
	}

	/**
	 * Initialise the date picker and selects default date.
	 */
	private void initDatePicker() {
		pickStartDate = (Button) findViewById(R.id.pickExpenseDate);

		Calendar cal = Calendar.getInstance();

		// Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so March is passed
		// as 2.
		StartYear = cal.get(Calendar.YEAR);
		StartMonth = cal.get(Calendar.MONTH);
		StartDay = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog currentDatePicker = new DatePickerDialog(
				pickStartDate.getContext(), mStartDateSetListener, StartYear,
				StartMonth, StartDay);

		View.OnClickListener datePickerList = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the negative button on every click. Discard sets the placeholder text,
				// which saveExpense rejects with a specify-date toast.
				currentDatePicker.setButton(
						DatePickerDialog.BUTTON_NEGATIVE,
						"Discard", (dialog, which) -> {
							if (which == DatePickerDialog.BUTTON_NEGATIVE) { //user clicked Discard button.
								chosenStartDate = "null";
								pickStartDate
										.setText(R.string.dateExpense);
							}
						});
				// Resets the picker to the initial date each time it opens.
				currentDatePicker.updateDate(StartYear, StartMonth, StartDay);
				currentDatePicker.show();

			}
		};

		pickStartDate.setOnClickListener(datePickerList);
	}

	private final DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			Calendar cal = Calendar.getInstance();
			// Only year, month and day are set; the time of day stays at the current time.
			cal.set(year, monthOfYear, dayOfMonth);

			// saveExpense later parses this button text, so the UI format has to be one that
			// DateUtil.parseUIDateToDate reads back.
			pickStartDate.setText(DateUtil.formatUIDate(cal));
			chosenStartDate = DateUtil.formatDBDate(cal);
		}
	};

	/**
	 * Insert images from gridview as expense attachments.
	 * @param expense
	 */
	private void insertExpenseAttachments(Expense expense) {
		if (customGridAdapter == null)
			return;

		for (int i = 0; i < customGridAdapter.getCount(); i++) {
			ImageItem imageItem = customGridAdapter.getItem(i);
			if (imageItem != null && imageItem.isAdded)
				imageItem.saveToExpenseAttachment(expense);
		}
	}

	/**
	 * Add data to expense fields.
	 * @param expense
	 * @param expensesTypes
	 * @param status
	 * @param spinnerType
	 * @param item
	 * @param amount
	 * @param vendor
	 * @param startingDate
	 * @param desc
	 */
	private void populateExpenseFields(Expense expense, ArrayList<ExpenseType> expensesTypes,
									   int status, Spinner spinnerType, String item, String amount, String vendor,
									   CharSequence startingDate, String desc) {
		expense.ExpenseItem = item;
		expense.ExpenseStatus = status;
		expense.ExpenseVendor = vendor;
		// The amount must parse as a double. Non-numeric text throws NumberFormatException;
		// saveExpense checks that the text is a plain decimal number before this.
		expense.ExpenseAmount = Double.parseDouble(amount);
		// Subtracts 1 for the prompt row; for example, spinner position 3 maps to
		// expensesTypes.get(2). saveExpense's prompt check comes first and turns away the prompt
		// row.
		expense.FKExpenseTypeID = expensesTypes.get(
				spinnerType.getSelectedItemPosition() - 1).ExpenseTypeID;
		expense.ExpenseDescription = desc;
		// A date that fails to parse is logged and leaves ExpenseDate unchanged; the save still
		// goes ahead.
		try {
			expense.ExpenseDate = DateUtil.parseUIDateToDate(startingDate.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setEmployeeFields(expense, status);
		// Each call assigns a fresh random ID, which expense.save() and the attachment insert then
		// use.
		setExpenseID(expense);
	}

	/**
	 * Save expense data in the database.
	 * @param context
	 * @param expense
	 * @param expensesTypes
	 * @param status
	 */
	private void saveExpense(Context context, Expense expense,
							 ArrayList<ExpenseType> expensesTypes, int status) {
		EditText textViewItem = (EditText) findViewById(R.id.textViewItem);
		EditText textViewVendor = (EditText) findViewById(R.id.textViewVendor);
		EditText textViewAmount = (EditText) findViewById(R.id.textViewAmount);
		EditText textViewDesc = (EditText) findViewById(R.id.textViewDesc);

		Button pickExpenseDateButton = (Button) findViewById(R.id.pickExpenseDate);
		Spinner spinnerType = (Spinner) findViewById(R.id.spinnerType);
		String item = textViewItem.getText().toString();
		String amount = textViewAmount.getText().toString();
		String vendor = textViewVendor.getText().toString();
		String desc = textViewDesc.getText().toString();
		CharSequence startingDate = pickExpenseDateButton.getText();
		String selectedExpenseType = spinnerType.getSelectedItem().toString();

		// The placeholder text appears only after Discard in the date picker, so this check
		// catches a date the user cleared.
		if (startingDate.toString().equals(getContext().getString(R.string.dateExpense))) {
			Toast.makeText(context, R.string.pleaseSpecifyExpenseDate,
					Toast.LENGTH_SHORT).show();
			return;
		}
		Date date = null;
		try {
			date = DateUtil.parseUIDateToDate(startingDate.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Dates whose parsed time lies after DateUtil.getCurrentDate() are refused and the dialog
		// stays open.
		if(date.getTime() > DateUtil.getCurrentDate().getTime()) {
			Toast.makeText(context, R.string.pleaseSpecifyCorrecDate,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The checks run in order and only the first failing one shows a toast; nothing is saved
		// and the dialog stays open for correction.
		if (StringUtil.IsNullOrEmpty(selectedExpenseType)
				|| selectedExpenseType.equals(getContext().getString(
				R.string.selectType))) {
			Toast.makeText(context, R.string.pleaseSpecifyTheType,
					Toast.LENGTH_SHORT).show();
		} else if (spinnerType.getCount() <= 0) {
			Toast.makeText(context, R.string.no_expense_types_available,
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.IsNullOrEmpty(item)) {
			Toast.makeText(context, R.string.please_specify_the_item,
					Toast.LENGTH_SHORT).show();
		} else if (StringUtil.IsNullOrEmpty(amount) || !amount.matches("\\d*\\.?\\d+|\\d+\\.")) {
			Toast.makeText(context, R.string.please_specify_the_amount,
					Toast.LENGTH_SHORT).show();
		} else {
			populateExpenseFields(expense, expensesTypes, status, spinnerType,
					item, amount, vendor, startingDate, desc);
			// Saving first and then inserting attachments under expense.ExpenseID ties them to the
			// ID that setExpenseID just assigned.
			expense.save();
            if (attachmentsControllerView != null)
                attachmentsControllerView.insertAttachments(expense.ExpenseID.toString());

			if (status == PENDING) {
				Toast.makeText(context,
						R.string.added_pending_expense,
						Toast.LENGTH_SHORT).show();
				activity.showTab(0);
				// The context is cast to SyncingActivity, so the hosting activity has to implement
				// that interface for a pending save to finish.
				syncBackExpenseReq((SyncingActivity) context);
			} else if (status == CANCELLED) {
				Toast.makeText(context, R.string.expenseCancelled,
						Toast.LENGTH_SHORT).show();
				activity.showTab(3);
			}

			activity.refreshList();
			dismiss();
		}
	}

	/**
	 * Send expense submission message to the manager.
	 * @param expense
	 * @param status
	 */
	private void sendExpenseMessage(Expense expense, int status) {
        if (status == PENDING) {
            HashMap<String, Object> extraData = new HashMap<String, Object>();
            MessageTemplateDAL.sendMessageToManager("SubmitExpanse", extraData);
        }
	}

	/**
	 * Set employee details for the expense.
	 * @param expense
	 * @param status
	 */
	void setEmployeeFields(Expense expense, int status) {
		// Records the current system user as the one who added the expense, their employee ID as
		// its owner, and the current time as DateAdded.
		expense.FKAddedByID = SystemUserDAL.getSystemUserID();
		expense.FK_EmployeeID = SystemUserDAL.getEmployeeID();
		expense.DateAdded = new Date();
	}

	/**
	 * Generate and set a random UUID as an expense ID.
	 * @param expense
	 */
	void setExpenseID(Expense expense) {
		expense.ExpenseID = UUID.randomUUID();
	}

	/**
	 * Pass an activity result on to the attachments controller.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Hands camera or picker results to the attachment controller set up in
		// initAttachmentsController.
		attachmentsControllerView.onActivtyRes(requestCode, resultCode,
				imageReturnedIntent);
	}

	@Override
	public void handleSyncResult() {

	}
}
