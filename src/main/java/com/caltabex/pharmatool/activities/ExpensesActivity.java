/*
 * Shows the user's expenses filtered by one status, picked from a side menu whose row positions
 * map to PENDING, APPROVED, REJECTED and CANCELLED. Each menu click sets the shared status field
 * and calls refreshList, which loads matching expenses from ExpenseDAL and rebuilds the list
 * adapter and header, with a date column chosen for that status. The options menu opens an add
 * dialog, and AddPhoto launches the camera or a file picker. onActivityResult turns the returned
 * image into a compressed file and hands it to whichever dialog was last stored in expenseDialog,
 * so a dialog must be opened before a photo result arrives.
 */
package com.caltabex.pharmatool.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import androidx.core.content.FileProvider;

import com.caltabex.pharmatool.Adapters.CustomArrayAddapterTextAndImage;
import com.caltabex.pharmatool.Adapters.DynamicEntAdapter;
import com.caltabex.pharmatool.Adapters.ExpenseDynamicEntAdapter;
import com.caltabex.pharmatool.Controllers.AttachmentsController.AttchmentsControllerGridviewAdapter;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.ExpenseDAL;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SimpleSyncingActivity;
import com.caltabex.pharmatool.dialogs.AddExpenseDialog;
import com.caltabex.pharmatool.dialogs.EditDraftExpenseDialog;
import com.caltabex.pharmatool.dialogs.EditExpenseDialog;
import com.caltabex.pharmatool.interfaces.PhotoAddedHandler;
import com.caltabex.pharmatool.interfaces.onActivityResult_AttachmentsController;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.ImageUtil;
import com.caltabex.pharmatool.util.ListViewUtil;
import com.caltabex.pharmatool.util.ReverseEnumMap;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.views.DynamicEntListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ExpensesActivity extends SimpleSyncingActivity implements EditExpenseDialog.openPhoto {
	/**
	 * Request codes for photo results. They must not collide with codes that
	 * AttchmentsControllerGridviewAdapter.checkReqCode claims, because those are checked first in
	 * onActivityResult.
	 */
	private static final int PICK_FROM_CAMERA = 1;
	private static final int PICK_FROM_FILE = 2;
    /**
     * Numeric status codes passed to ExpenseDAL.getExpenseByExpenseStatus and mapped to
     * ExpenseDAL.ExpenseStatus by ReverseEnumMap.
     */
    public static final int PENDING = 0;
    public static final int CANCELLED = 1;
    private static final int REJECTED = 3;

	private static String currentImagePath = "";

	private int status;

    onActivityResult_AttachmentsController attachmentsControllerDialog;
	private PhotoAddedHandler expenseDialog;
    private ListView expensesMenuListView;
    private String[] menuArray; // display
    private DynamicEntListView lvExpenses;

	private Uri mImageCaptureUri;

	private static final int APPROVED = 2;

	private void AddExpense() {
		expenseDialog = new AddExpenseDialog(this);
        // The new dialog also receives attachment-grid results forwarded from onActivityResult.
        attachmentsControllerDialog = (onActivityResult_AttachmentsController) expenseDialog;
		if (!((AddExpenseDialog) expenseDialog).isShowing())
			expenseDialog.show();

	}

    public void AddPhoto() {
		final String[] items = new String[]{getString(R.string.from_camera), getString(R.string.from_sd_card)};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.select_image);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) { //pick from camera
				if (item == 0) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Timestamped name keeps each capture in a separate file; onActivityResult
					// later rebuilds this external-storage path from the file name.
					File file = new File(Environment.getExternalStorageDirectory(),
							"tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // (7.0 Nougat 24)
						mImageCaptureUri = FileProvider.getUriForFile(adapter.getContext(), "com.caltabex.pharmatool.provider", file);
                    } else {
						mImageCaptureUri = Uri.fromFile(file);
                    }
					try {
						// The camera writes the full image to mImageCaptureUri, which
						// onActivityResult reads back for PICK_FROM_CAMERA.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
						intent.putExtra("return-data", true);

						startActivityForResult(intent, PICK_FROM_CAMERA);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ExpensesActivity.this, R.string.error, Toast.LENGTH_LONG).show();
					}

					dialog.cancel();
				} else { //pick from file
					Intent intent = new Intent();

					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE);
				}
			}
		});

		final AlertDialog dialog = builder.create();

		dialog.show();
	}

	// Returns the expenses currently bound to the list's adapter.
	private ArrayList<Expense> getCurrentExpenseList() {
		// The list adapter is a wrapper around the DynamicEntAdapter, so the wrapped adapter is
		// unwrapped to reach the bound Expense objects; any other adapter type makes these casts
		// throw ClassCastException.
		return ((DynamicEntAdapter<Expense>) ((WrapperListAdapter) lvExpenses.getAdapter()).getWrappedAdapter()).getObjects();
		}

	private void initExpensesMenu() {
		initStatusArrays();
		CustomArrayAddapterTextAndImage expensesMenuAdapter = new CustomArrayAddapterTextAndImage(this, menuArray,
				new int[]{R.drawable.pending, R.drawable.approved_icon, R.drawable.rejected, R.drawable.cancelled});
		expensesMenuListView = (ListView) findViewById(R.id.lvExpensesMenu);
		expensesMenuListView.setAdapter(expensesMenuAdapter);
        expensesMenuAdapter.notifyDataSetChanged();


		// Maps menu row position to status code, in the same order as the icons above: row 2 gives
		// REJECTED, which is 3.
		int[] expensesOptinsArray = {PENDING, APPROVED, REJECTED, CANCELLED};

		// The screen starts on pending expenses, replacing the CANCELLED value set in onCreate.
		status = expensesOptinsArray[0];
		refreshList();

		expensesMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Must stay in step with the array above and the order of R.array.expensesMenu.
				int[] expensesOptinsArray = {PENDING, APPROVED, REJECTED, CANCELLED};
				status = expensesOptinsArray[position];
				refreshList();
			}
		});

		// Marks the first row so the highlighted menu entry matches the pending status just
		// loaded.
		expensesMenuListView.setItemChecked(0, true);
		refreshList();
	}

	private void initExpListView() {
		lvExpenses = (DynamicEntListView) findViewById(R.id.lvExpenses);
		lvExpenses.setOnItemClickListener((parent, view, position, id) -> {

			final ArrayList<Expense> expenses = getCurrentExpenseList();// taken from the adapter
			// Positions count header rows: with one header, a tap at position 1 is expense 0.
			final int objectIndex = position - lvExpenses.getHeaderViewsCount();

			// Taps on a header row give a negative index and are ignored.
			if (objectIndex < 0) return;
			switch (status) {
			case ExpensesActivity.PENDING:
			case ExpensesActivity.CANCELLED:
			case ExpensesActivity.APPROVED:
			case ExpensesActivity.REJECTED:
				showEditDialog(objectIndex, status, expenses);
				break;
			}

		});
	}

	private void initStatusArrays() {
		menuArray = this.getResources().getStringArray(R.array.expensesMenu);
		String[] statusStrings = new String[menuArray.length];
		List<String> list = Arrays.asList(statusStrings);
		Collections.swap(list, 0, 1);
		list.toArray(statusStrings); // fill the original array
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		// Cancelled or failed picks are dropped without a message.
		if (resultCode != RESULT_OK) {
			return;
		}

        // Attachment-grid requests are routed to the dialog set in AddExpense and never reach the
        // photo handling below.
        if (AttchmentsControllerGridviewAdapter.checkReqCode(requestCode)) {
            attachmentsControllerDialog.onActivityResult(requestCode, resultCode, imageReturnedIntent);
            return;
        }

		String filePath;
		switch (requestCode) {
		case PICK_FROM_CAMERA:
			// The camera returns no usable data, so the path comes from the URI stored before
			// launch.
			filePath = mImageCaptureUri.getPath();
			break;
		case PICK_FROM_FILE:
			mImageCaptureUri = imageReturnedIntent.getData();
			// Gallery results are content URIs; the media path is tried first and the raw URI path
			// is the fallback.
			filePath = ImageUtil.getRealPathFromURI(this, mImageCaptureUri);
			if (filePath == null)
				filePath = mImageCaptureUri.getPath();
			break;
		default:
			filePath = mImageCaptureUri.getPath(); //fall back to camera?
		}

		//in case file couldn't be determined, show a toast message
		if (filePath == null) {
			Toast.makeText(ExpensesActivity.this, R.string.error_determining_file_location, Toast.LENGTH_LONG).show();
			return;
		}
		String compressedPath;
		// A compression exception is handled like an empty result so the retry below still runs.
		try {
			compressedPath = ImageUtil.compressImage(filePath);
		} catch (Exception ex) {
			ex.toString();
			compressedPath = "";
		}
		// Retry from the external-storage root: ".../tmp_avatar_123.jpg" becomes the storage root
		// plus "/tmp_avatar_123.jpg", where AddPhoto creates camera files.
		if (StringUtil.IsNullOrEmpty(compressedPath)) {
			String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
			filePath = Environment.getExternalStorageDirectory() + "/" + fileName;
			compressedPath = ImageUtil.compressImage(filePath);
		}

		// The dialog gets both the compressed path and the source path.
		if (!StringUtil.IsNullOrEmpty(compressedPath))
			expenseDialog.displayPhoto(new ImageItem(compressedPath, filePath));
		else
			Toast.makeText(ExpensesActivity.this, R.string.error_in_attaching_image, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expenses);
		status = CANCELLED;

		// The list view and its click handler are set up before the menu triggers the first
		// refreshList.
		initExpListView();
		initExpensesMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.customer, menu);

		MenuItem addMenu = menu.findItem(R.id.itemAddExpense);
		// The shared customer menu is reused; only here is the add-expense item made visible.
		addMenu.setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The base class gets the first chance to handle the item.
		if (super.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {
		case (R.id.itemAddExpense): {
			AddExpense();
			return true;

		}
		default:
			return false;
		}
	}

	public void refreshList() {
		refreshList(status);
	}

	public void refreshList(int status) {
		// A new adapter is built on each call, so the list always reflects the current database
		// state for that status.
		ArrayList<Expense> expList = Expense.adjustExpenseList(ExpenseDAL.getExpenseByExpenseStatus(status));

		String currencyCode = ApplicationSettingDAL.getCurrencyCode();
		// With currency code "EUR" the header becomes the amountExpense string followed by "
		// (EUR)"; null or empty leaves the bare label.
		String amountLabel = currencyCode == null || currencyCode.isEmpty()
				? getResources().getString(R.string.amountExpense)
				: getResources().getString(R.string.amountExpense) + " (" + currencyCode + ")";

		// Field names line up one-to-one with the header titles below; the last column is the
		// status-specific date field.
		ExpenseDynamicEntAdapter adapter = new ExpenseDynamicEntAdapter(expList, R.layout.list_item_1_col, new String[]{"ExpenseDate", "ExpenseTypeName",
				"ExpenseItem", "ExpenseAmount", "ExpenseVendor", setDateColumn(status)}, this);
		DynamicEntListView lvExpenses = (DynamicEntListView) findViewById(R.id.lvExpenses);
		// An empty result hides the list and shows the no-expenses message instead.
		if (expList.size() == 0) {
			lvExpenses.setVisibility(View.GONE);
			findViewById(R.id.noExpenseText).setVisibility(View.VISIBLE);
		} else {
			lvExpenses.setVisibility(View.VISIBLE);
			findViewById(R.id.noExpenseText).setVisibility(View.GONE);
		}
		lvExpenses.setAdapter(adapter, R.layout.list_header,
				new String[]{getResources().getString(R.string.date),
						getResources().getString(R.string.typeExpense),
						getResources().getString(R.string.itemExpense),
						amountLabel,
						getResources().getString(R.string.vendorExpense),
						setDateColumnNameForDisplay(status)});
	}

	private String setDateColumnNameForDisplay(int status) {
		// Statuses with no matching enum case fall through to the generic error string.
		ExpenseDAL.ExpenseStatus expSt = (ExpenseDAL.ExpenseStatus) new ReverseEnumMap<>(ExpenseDAL.ExpenseStatus.class).get(status);
		switch (expSt) {
		case Pending:
			return getResources().getString(R.string.submittedDate);
		case Approved:
			return getResources().getString(R.string.approvedData);
		case Cancelled:
			return getResources().getString(R.string.cancelledDate);
		case Rejected:
			return getResources().getString(R.string.rejectedDate);
		}
		return getResources().getString(R.string.error);
	}

	private String setDateColumn(int status) {
		ExpenseDAL.ExpenseStatus expSt = (ExpenseDAL.ExpenseStatus) new ReverseEnumMap<>(ExpenseDAL.ExpenseStatus.class).get(status);
		// DateAdded is kept if no case matches.
		String dateColumn = "DateAdded";
		switch (expSt) {
		case Pending:
			dateColumn = "DateAdded";
			break;
		case Approved:
			dateColumn = "DateApproved";
			break;

		case Cancelled:
			dateColumn = "DateCancelled";
			break;

		case Rejected:
			dateColumn = "DateRejected";
			break;
		}
		;
		return dateColumn;
	}

	private void showEditDialog(int expenseIndex, int status, ArrayList<Expense> expenses) {
		// This activity is passed as the openPhoto callback.
		new EditExpenseDialog(this, expenseIndex, status, expenses, this).show();
	}

	private void showEditDraftDialog(int expenseIndex, ArrayList<Expense> expenses) {
		// Replacing expenseDialog routes later photo results to this draft dialog.
		expenseDialog = new EditDraftExpenseDialog(this, expenses.get(expenseIndex));
		expenseDialog.show();
	}

	@Override
	public void photoSelected(Bitmap photo) {
	}

	public void showTab(int tab) {
		// tab is a menu row position in the order PENDING, APPROVED, REJECTED, CANCELLED.
		ListViewUtil.clickRow(expensesMenuListView, tab);
	}

	public void logTest() {
		Log.d("Activity", "here is owner activity ");
	}

}
