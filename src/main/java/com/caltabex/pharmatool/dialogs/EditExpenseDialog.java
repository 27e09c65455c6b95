/*
 * Shows one expense read-only in a dialog sized from the screen, with date rows that depend on
 * status, its attachments, and back and next buttons that page through a list of expenses. The
 * constructor sizes the window, inflates the layout, fills it through initUI and shows itself.
 * Paging dismisses the current dialog and builds a new one for the neighbouring position.
 * Cancelling asks for Yes or No, then reloads the expense by primary key, marks it CANCELLED with
 * the current user and time, saves it, refreshes the activity's list and syncs expense requests
 * back. The ExpensesActivity passed in is kept in both activity and expActivity: activity feeds
 * the attachments view and expActivity handles list refresh and paging.
 */
package com.caltabex.pharmatool.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.GridViewAdapter;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.ExpenseAttachmentDAL;
import com.caltabex.pharmatool.DAL.ExpenseTypeDAL;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.DAL.Objects.ExpenseAttachment;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.activities.ExpensesActivity;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.interfaces.PhotoAddedHandler;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.imageviewer.ImageViewerDialog;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.util.ArrayList;
import java.util.Date;

public class EditExpenseDialog extends Dialog implements PhotoAddedHandler {

    /**
     * Same status codes as Expense.ExpenseStatus uses: 0 pending, 1 cancelled, 2 approved, 3
     * rejected.
     */
    private static final int PENDING = 0;
    private static final int CANCELLED = 1;
    private static final int APPROVED = 2;
    private static final int REJECTED = 3;
    /**
     * Fractions of the display size used for the window; a 1920x1080 display gives a window of
     * 1152x810.
     */
    private static final double DIALOGWIDTHPERCENTAGE = 0.6;
    private static final double DIALOGHEIGHTPERCENTAGE = 0.75;
    GridViewAdapter customGridAdapter;
    final ExpensesActivity activity;
    Activity expenseActivity = null;
    ExpensesActivity expActivity = null;
    private AttachmentsControllerView attachmentsControllerView;
    /**
     * Images appended by displayPhoto.
     */
    final ArrayList<ImageItem> expenseImages = new ArrayList<ImageItem>();

    /**
     * expensePosition must be a valid index into expenses. The expenseStatus argument, not the
     * expense's own status, decides which rows initForm shows.
     */
    public EditExpenseDialog(Context context, int expensePosition, int expenseStatus,  ArrayList<Expense> expenses,ExpensesActivity activity) {
        super(context);
        // Android requires window features to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        expActivity = activity;
        expenseActivity = this.getOwnerActivity();
        Expense expense = expenses.get(expensePosition);
        // The window size is set before the layout is inflated.
        initDisplay(context);
        this.setContentView(R.layout.edit_expense_dialog);
        this.attachmentsControllerView  = findViewById(R.id.attachmentsControllerView);
        this.setTitle(R.string.expenseDetailsExpense);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        this.initUI(context, expensePosition, expenseStatus, expenses, expense);
        this.show();
    }

    /**
     * Asks RequestHandler to sync employee expense requests back, with results reported to the
     * given SyncingActivity.
     */
    public void syncBackExpenseReq(SyncingActivity syncingActivity) {
        RequestHandler.syncBack(false,syncingActivity,RequestHandler.EmployeeExpenseReq);
    }

     private void initButtons(final Context context, final int expensePosition, final int expenseStatus, final ArrayList<Expense> expenses, Expense expense) {

         // A separate copy is loaded by primary key, so the cancel changes and saves that loaded
         // record rather than the instance in the expenses list.
         final Expense temp = (Expense) new Expense().loadByPrimaryKey2(expense.ExpenseID);
         Button btnCloseDialog = (Button) findViewById(R.id.closeButton);
         btnCloseDialog.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 dismiss();
             }
         });



         Button btnCancelButton = (Button) findViewById(R.id.cancel_btn_expenses);
         btnCancelButton.setOnClickListener(new View.OnClickListener()
         {
             public void onClick(View v) {
                 new AlertDialog.Builder(EditExpenseDialog.this.getContext())
                         .setIcon(android.R.drawable.ic_dialog_alert)
                         .setTitle(R.string.cancelRequestTitleExpense)
                         .setMessage(R.string.cancelRequestExpense)
                         .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                         {
                             // Stamps the cancel time and the current user, sets CANCELLED and
                             // saves. The list is refreshed before the sync is requested. context
                             // must be a SyncingActivity for the cast.
                             public void onClick(DialogInterface dialog, int which) {
                                 temp.DateCancelled = new Date();
                                 temp.FK_CanceledByID = SystemUserDAL.getSystemUserID() ;
                                 temp.ExpenseStatus = CANCELLED;
                                 temp.save();
                                 Toast.makeText(context, R.string.expense_deleted, Toast.LENGTH_SHORT).show();
                                 expActivity.refreshList();
                                 syncBackExpenseReq((SyncingActivity) context);
                                 dismiss();

                             }

                         })
                         .setNegativeButton("No", null)
                         .show();
             }
         });


         final ImageButton btnNextButton = (ImageButton) findViewById(R.id.nextButton);
         btnNextButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 EditExpenseDialog.this.dismiss();
                 // Builds a new dialog for the following index after dismissing this one, reusing
                 // the same list and status.
                 new EditExpenseDialog(context, expensePosition + 1, expenseStatus, expenses,expActivity).show();
             }
         });

         final ImageButton btnBackButton = (ImageButton) findViewById(R.id.backButton);
         btnBackButton.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 EditExpenseDialog.this.dismiss();
                 new EditExpenseDialog(context, expensePosition - 1, expenseStatus, expenses,expActivity).show();
             }
         });

        // Hiding back on the first item and next on the last keeps paging within 0..size-1. A
        // one-item list hides both buttons.
        if (expensePosition == 0)
        {
            btnBackButton.setVisibility(View.GONE);
        }
        if (expensePosition == expenses.size() - 1)
        {
            btnNextButton.setVisibility(View.GONE);
        }
    }

    /**
     * context must be an Activity for the cast. The casts to int truncate; for example, a width of
     * 1366 times 0.6 is 819.6, which becomes 819.
     */
    private void initDisplay(Context context) {

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // With no window there is nothing to size, so the method returns after reading the
        // display.
        if(getWindow() == null) return;

        this.getWindow().setLayout((int) (width *DIALOGWIDTHPERCENTAGE), (int) (height *DIALOGHEIGHTPERCENTAGE ));

    }


    /**
     * Starts from the draft icon and swaps it only for the four known codes; any other value keeps
     * the draft icon.
     */
    public Drawable getImageStatus(Expense expense) {
        Resources resources = getContext().getResources();
        Drawable imageStatusName = resources.getDrawable(R.drawable.draft);

        switch (expense.ExpenseStatus) {

            case PENDING:
                imageStatusName = resources.getDrawable(R.drawable.pending);
                break;
            case CANCELLED:
                imageStatusName = resources.getDrawable(R.drawable.cancelled);
                break;
            case APPROVED:
                imageStatusName = resources.getDrawable(R.drawable.approved_icon);
                break;
            case REJECTED:
                imageStatusName = resources.getDrawable(R.drawable.rejected_icon);
                break;
        }
        return imageStatusName;
    }

    /**
     * Fills the read-only fields, then uses expenseStatus to pick the date rows. PENDING ends with
     * the submitted row and the cancel button shown. APPROVED shows the cancel button and the
     * approved and submitted rows, and hides the rejected row. REJECTED shows the submitted and
     * rejected rows and hides the approved row. CANCELLED leaves every row as the layout defines
     * it.
     */
    private void initForm(int expenseStatus, Expense expense) {

        TextView textViewItem = (TextView) findViewById(R.id.textViewItem);
        TextView textViewVendor = (TextView) findViewById(R.id.textViewVendor);
        TextView textViewAmount = (TextView) findViewById(R.id.textViewAmount);
        TextView textViewType = (TextView) findViewById(R.id.textViewType);
        TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
        TextView textViewDateExpense = (TextView) findViewById(R.id.textViewExpenseDate);
        ImageView imageView = (ImageView) this.findViewById(R.id.status_expense_image);
        imageView.setImageDrawable(getImageStatus(expense));
        imageView.setVisibility(View.VISIBLE);
        TableRow tableRowApproved = (TableRow) findViewById(R.id.tableRowApproved);
        TableRow tableRowRejected = (TableRow) findViewById(R.id.tableRowRejected);
        TableRow tableRowSumbitted = (TableRow) findViewById(R.id.tableRowSubmitted);
        Button cancel_expense_btn = (Button) findViewById(R.id.cancel_btn_expenses);

        textViewItem.setText(expense.ExpenseItem);
        textViewVendor.setText(expense.ExpenseVendor);
        textViewAmount.setText(String.format("%s", expense.ExpenseAmount));
        // The type name is looked up from the expense's type ID passed as a string.
        textViewType.setText(ExpenseTypeDAL.getExpenseTypeByID(expense.FKExpenseTypeID.toString()));
        textViewDescription.setText(expense.ExpenseDescription);
        // The expense date is shown without a time; the submitted, approved and rejected dates
        // below include it.
        textViewDateExpense.setText(DateUtil.formatUIDateFullWithNoTime(expense.ExpenseDate));

        switch (expenseStatus) {

            case PENDING:
                tableRowSumbitted.setVisibility(View.GONE);
                cancel_expense_btn.setVisibility(View.VISIBLE);
                tableRowSumbitted.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textViewSubmitted)).setText(DateUtil.formatUIDateFull(expense.DateAdded));

                break;
            case APPROVED:
                tableRowRejected.setVisibility(View.GONE);
                cancel_expense_btn.setVisibility(View.VISIBLE);
                tableRowApproved.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textViewApproved)).setText(DateUtil.formatUIDateFull(expense.DateApproved));
                tableRowSumbitted.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textViewSubmitted)).setText(DateUtil.formatUIDateFull(expense.DateAdded));
                break;
            case REJECTED:
                tableRowApproved.setVisibility(View.GONE);
                tableRowSumbitted.setVisibility(View.GONE);
                tableRowSumbitted.setVisibility(View.VISIBLE);
                tableRowRejected.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textViewSubmitted)).setText(DateUtil.formatUIDateFull(expense.DateAdded));
                ((TextView) findViewById(R.id.textViewRejected)).setText(DateUtil.formatUIDateFull(expense.DateRejected));
                break;
            case CANCELLED:
                break;

        }
    }

    /**
     * Adds a photo to expenseImages and notifies customGridAdapter, so that adapter must be set
     * before a photo arrives.
     */
    @Override
    public void displayPhoto(ImageItem item){
        expenseImages.add(item);
        customGridAdapter.notifyDataSetChanged();

    }
    /**
     * Builds two lists from the same attachments in the same order: ImageItems for the grid
     * adapter and their bitmaps for the viewer.
     */
    private void initGridView(final Context context, Expense expense)
    {
        GridView gridView = (GridView) findViewById(R.id.ExpensePhotoGridView);
        final ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
        final ArrayList<Bitmap> PhotoHandle = new ArrayList<>();

        ArrayList<ExpenseAttachment> expenseAttachmentByExpenseId = ExpenseAttachmentDAL.getExpenseAttachmentByExpenseId(expense.ExpenseID.toString());
        for (int i=0;i< expenseAttachmentByExpenseId.size();i++){
            ExpenseAttachment currentExpenseAttch = expenseAttachmentByExpenseId.get(i);
            ImageItem item = ImageItem.fromExpenseAttachmentToImageItem((Activity)context,currentExpenseAttch);
            selectedImages.add(item);
        }



        for (int i=0;i< expenseAttachmentByExpenseId.size();i++){
            ExpenseAttachment currentExpenseAttch = expenseAttachmentByExpenseId.get(i);
            ImageItem item = ImageItem.fromExpenseAttachmentToImageItem((Activity)context,currentExpenseAttch);
            PhotoHandle.add(item.getImage());
        }

        gridView.setAdapter(new GridViewAdapter(context,android.R.layout.simple_gallery_item, selectedImages));
        // The tapped grid position indexes PhotoHandle directly, which works because both lists
        // follow the attachment order.
        gridView.setOnItemClickListener((parent, clickedView, position, id) -> {
            ImageItem itemAtPosition = (ImageItem) parent.getItemAtPosition(position);
            new ImageViewerDialog(context, position, PhotoHandle).show();
        });

        TableRow tableRowExpensePhotoGridView = (TableRow) findViewById(R.id.tableRowExpensePhotoGridView);
    }
    private void initUI(Context context,int expensePosition, int expenseStatus, ArrayList<Expense> expenses, Expense expense)
     {
        TextView amount_expense_edit_dialogue = (TextView) findViewById(R.id.amount_expense_edit_dialogue);
        String currencyCode = ApplicationSettingDAL.getCurrencyCode();
        // Without a stored currency code, the label is the plain amount text. With a code such as
        // USD, it becomes the amount text followed by " (USD)".
        if(currencyCode==null || currencyCode.isEmpty()){
            //If no currency is set in local DB, set as a default
            amount_expense_edit_dialogue.setText(getContext().getResources().getString(R.string.amountExpense));
        }
        else {
            String hintAmount = getContext().getResources().getString(R.string.amountExpense) + " (" + currencyCode + ")";
            amount_expense_edit_dialogue.setText(hintAmount);
        }
         // Up to 6 attachments are allowed for this expense's controller.
         int _maxPhotoCountAllowed = 6;
         initAttachmentsController(1, _maxPhotoCountAllowed,expense.ExpenseID.toString());
        initForm(expenseStatus, expense);
        initButtons(context, expensePosition, expenseStatus, expenses, expense);
    }

    /**
     * Shows the attachments view only when its adapter holds items. A null or empty adapter shows
     * the noAttachments view instead.
     */
    private void initAttachmentsController(int mode, Integer maxCount, String expenseId) {
        attachmentsControllerView = findViewById(R.id.attachmentsControllerView);
        attachmentsControllerView.initAttachmentsController( mode, maxCount, expenseId,activity,null);
        if(attachmentsControllerView.getAdapter()==null || attachmentsControllerView.getAdapter().getCount()==0){
            attachmentsControllerView.setVisibility(View.GONE);
            findViewById(R.id.noAttachments).setVisibility(View.VISIBLE);
        }else{
            attachmentsControllerView.setVisibility(View.VISIBLE);
            findViewById(R.id.noAttachments).setVisibility(View.GONE);
        }
    }

    /**
     * Callback that receives a chosen photo as a Bitmap.
     */
    public interface openPhoto{
        public void photoSelected(Bitmap chosenPhoto);
    }
}
