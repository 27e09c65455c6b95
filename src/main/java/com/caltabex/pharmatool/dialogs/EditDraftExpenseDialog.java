/*
 * Lets the user edit a saved draft expense, using the add-expense dialog it extends. The
 * overridden initUI, initSpinner and initGridView fill the form, the type selection and the photo
 * grid from the given Expense. Submitting runs saveExpense, which checks the fields in order,
 * copies them back into the Expense, saves it, stores newly added photos as attachments and
 * messages the manager; syncBackExpenseReq then runs. The class also serves as a SyncingActivity
 * and reports each sync outcome with a toast. It relies on the activity, customGridAdapter and
 * expenseImages fields it inherits.
 */
package com.caltabex.pharmatool.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.caltabex.pharmatool.DAL.ExpenseAttachmentDAL;
import com.caltabex.pharmatool.DAL.ExpenseDAL;
import com.caltabex.pharmatool.DAL.MessageTemplateDAL;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.DAL.Objects.ExpenseAttachment;
import com.caltabex.pharmatool.DAL.Objects.ExpenseType;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.interfaces.PhotoAddedHandler;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EditDraftExpenseDialog extends AddExpenseDialog implements PhotoAddedHandler,SyncingActivity {

    /**
     * Status codes stored in Expense.ExpenseStatus. getImageStatus maps each code to an icon, and
     * submitting writes PENDING.
     */
    private static final int PENDING = 0;
    private static final int CANCELLED = 1;
    private static final int APPROVED = 2;
    private static final int REJECTED = 3;


    /**
     * The base constructor runs first, so the layout exists before findViewById is called. The
     * title set here replaces any title the base class set.
     */
    public EditDraftExpenseDialog(Context context, Expense expense) {

        super(context, expense);

        findViewById(R.id.relative_addexpense).setVisibility(View.VISIBLE);
        setTitle(R.string.expenseEditDraft);
    }

    /**
     * Starts from the draft icon and replaces it only when ExpenseStatus matches one of the four
     * codes; any other value, such as 5, keeps the draft icon.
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
     * Reads the expense's fields directly, so expense must be non-null here.
     */
    private void initForm(Expense expense) {

        EditText textViewItem = (EditText) findViewById(R.id.textViewItem);
        EditText textViewVendor = (EditText) findViewById(R.id.textViewVendor);
        EditText textViewAmount = (EditText) findViewById(R.id.textViewAmount);
        EditText textViewDescription = (EditText) findViewById(R.id.textViewDesc);
        Button btnPickExpenseDate = findViewById(R.id.pickExpenseDate);
        setButtonDates(expense, btnPickExpenseDate);
        ImageView imageView = (ImageView) this.findViewById(R.id.status_expense_image);
        imageView.setImageDrawable(getImageStatus(expense));
        imageView.setVisibility(View.VISIBLE);

        textViewItem.setText(expense.ExpenseItem);
        textViewVendor.setText(expense.ExpenseVendor);
        // %s formats the double through Double.toString, so 12.5 shows as "12.5" and 12 shows as
        // "12.0".
        textViewAmount.setText(String.format("%s", expense.ExpenseAmount));
        textViewDescription.setText(expense.ExpenseDescription);
    }

    /**
     * Gives the sync framework the dialog's owner activity as its host.
     */
    @Override
    public Activity getActivity() {
        return this.getOwnerActivity();
    }

    @Override
    public void handleSyncResult() {
    }

    /**
     * The task type is ignored; every failed sync shows the same long toast, and every successful
     * one does the same below.
     */
    @Override
    public void handleSyncFailure(SyncTask.TaskType TaskType) {
        Toast toast = Toast.makeText(this.getContext(),R.string.SyncFail, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void handleSyncSuccess(SyncTask.TaskType TaskType) {
        Toast toast = Toast.makeText(this.getContext(),R.string.SynSuccessful, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * The date is kept only as the button's text, and saveExpense reads it back and parses it, so
     * the text must stay in DateUtil's UI date format. With no expense, today's date is shown.
     */
    private void setButtonDates(Expense expense, Button btnPickExpenseDate) {
        if(expense!= null){
            btnPickExpenseDate.setText(DateUtil.formatUIDate(expense.ExpenseDate));
        }else{
            Calendar c =Calendar.getInstance();
            btnPickExpenseDate.setText(DateUtil.formatUIDate(c));
        }
    }

    /**
     * The submit handler casts context to SyncingActivity, so context must implement it.
     */
    private void initButtons(final Context context, final Expense expense, ArrayList<ExpenseType> allExpenseTypes) {
        findViewById(R.id.buttonExpensePhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Makes the photo grid row visible before the activity adds a photo, so the new
                // image appears in a shown row.
                TableRow tableRowExpensePhotoGridView = (TableRow) findViewById(R.id.tableRowExpensePhotoGridView);
                tableRowExpensePhotoGridView.setVisibility(View.VISIBLE);
                activity.AddPhoto();
            }

        });

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveExpense(context, expense, allExpenseTypes, PENDING);
                // The sync request runs after saveExpense returns, whether or not its checks let
                // the save happen.
                syncBackExpenseReq((SyncingActivity) context);
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        Button btnCloseDialog = (Button) findViewById(R.id.closeButton);
        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btnDeleteExpense = (Button) findViewById(R.id.deleteButton);
        btnDeleteExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is removed from the store first, and the activity's list is then
                // refreshed so the row disappears before the toast and dismiss.
                ExpenseDAL.deleteExpense(expense.ExpenseID);
                EditDraftExpenseDialog.this.activity.refreshList();
                Toast.makeText(context, R.string.expense_deleted, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        });


    }

    /**
     * Appends every stored attachment of this expense to the inherited expenseImages list.
     * customGridAdapter must be non-null after the base call, because it is then notified so the
     * grid redraws.
     */
    @Override
    protected void initGridView(Expense expense) {

        super.initGridView(expense);
        ArrayList<ExpenseAttachment> expenseAttachmentByExpenseId = ExpenseAttachmentDAL.getExpenseAttachmentByExpenseId(expense.ExpenseID.toString());
        for (ExpenseAttachment currentExpenseAttch : expenseAttachmentByExpenseId) {
            ImageItem item = ImageItem.fromExpenseAttachmentToImageItem(activity, currentExpenseAttch);
            expenseImages.add(item);
        }
        customGridAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the list index of the expense's type and selects that index plus one. For example,
     * with types [A, B, C] and the expense's type B, index is 1 and the selection is 2. If no type
     * matches, index stays 0 and the first real type is selected. If IDs repeat, the last match
     * wins.
     */
    @Override
    protected void initSpinner(Context context, ArrayList<ExpenseType> allExpenseTypes, Expense expense) {

        Spinner spinnerExpenseTypes = findViewById(R.id.spinnerType);
        super.initSpinner(context, allExpenseTypes);
        int index = 0;
        for (int i = 0; i < allExpenseTypes.size(); i++) {
            if (expense.FKExpenseTypeID.equals(allExpenseTypes.get(i).ExpenseTypeID))
                index = i;
        }
        // the first spinner entry is the type placeholder
        spinnerExpenseTypes.setSelection(index + 1); 
    }

    /**
     * Runs the base UI setup, then shows the delete button and fills the form from the expense.
     */
    @Override
    protected void initUI(Context context, Expense expense) {

        super.initUI(context, expense);
        findViewById(R.id.deleteButton).setVisibility(View.VISIBLE);
        initForm(expense);
    }

    /**
     * Checks run in this order: types exist, item is given, amount is given and numeric, a real
     * type is chosen, a date is picked. The first failure shows its toast and returns without
     * saving or dismissing. On success the expense is saved before its attachments are written, so
     * the attachments refer to a stored expense.
     */
    private void saveExpense(Context context, Expense expense, ArrayList<ExpenseType> allExpenseTypes, int expenseStatus) {

        EditText textViewItem = (EditText) findViewById(R.id.textViewItem);
        EditText textViewVendor = (EditText) findViewById(R.id.textViewVendor);
        EditText textViewAmount = (EditText) findViewById(R.id.textViewAmount);
        EditText textViewDescription = (EditText) findViewById(R.id.textViewDesc);
        Button btnPickExpenseDate = findViewById(R.id.pickExpenseDate);
        Spinner spinnerType = (Spinner) findViewById(R.id.spinnerType);
        String item = textViewItem.getText().toString();
        String amount = textViewAmount.getText().toString();
        String vendor = textViewVendor.getText().toString();
        String description = textViewDescription.getText().toString();
        CharSequence date = btnPickExpenseDate.getText();
        String type = spinnerType.getSelectedItem().toString();
        if (spinnerType.getCount() <= 0) {
            Toast.makeText(context, R.string.no_expense_types_available, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.IsNullOrEmpty(item)) {
            Toast.makeText(context, R.string.please_specify_the_item, Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtil.IsNullOrEmpty(amount)) {
            Toast.makeText(context, R.string.please_specify_the_amount, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // This only tests that the text parses: "abc" fails here, while "1e3" passes and later
            // becomes 1000.0.
            Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            Toast.makeText(context, R.string.please_specify_the_amount, Toast.LENGTH_SHORT).show();
            return;
        }

        // The placeholder entry carries the selectType text, so choosing it counts as no type.
        if (StringUtil.IsNullOrEmpty(type) || type.equals(getContext().getString(R.string.selectType))) {
            Toast.makeText(context, R.string.pleaseSpecifyTheType, Toast.LENGTH_SHORT).show();
            return;
        }
        // The date button shows the dateExpense text until a date is picked, so that text means no
        // date was chosen.
        if (date.toString().equals(getContext().getString(R.string.dateExpense))) {
            Toast.makeText(context, R.string.pleaseSpecifyExpenseDate, Toast.LENGTH_SHORT).show();
            return;
        }


        populateExpenseFields(expense, allExpenseTypes, expenseStatus, spinnerType, item, amount, vendor, date, description);
        expense.save();
        insertExpenseAttachments(expense);
        // Only a PENDING save produces a message; see sendExpenseMessage.
        sendExpenseMessage(expense, expenseStatus);


        //update status toasts
        switch (expenseStatus) {
            case PENDING:
                Toast.makeText(context, R.string.added_pending_expense, Toast.LENGTH_SHORT).show();
                activity.showTab(0);
                break;
            case CANCELLED:
                Toast.makeText(context, R.string.expenseCancelled, Toast.LENGTH_SHORT).show();
                activity.showTab(3);
                break;
        }
        activity.refreshList();
        dismiss();
    }

    /**
     * Empty here, so the call from populateExpenseFields leaves the edited expense's ExpenseID
     * unchanged.
     */
    @Override
    protected void setExpenseID(Expense expense) {
    }


    /**
     * Sends the SubmitExpanse template to the manager with an empty parameter map, only when the
     * status is PENDING.
     */
    private void sendExpenseMessage(Expense expense, int expenseStatus) {

        if (expenseStatus == PENDING) {
            MessageTemplateDAL.sendMessageToManager("SubmitExpanse", new HashMap<>());
        }
    }

    /**
     * Writes only grid items flagged isAdded and skips null items. With no adapter, nothing is
     * written.
     */
    private void insertExpenseAttachments(Expense expense) {

        if (customGridAdapter == null)
            return;
        for (int i = 0; i < customGridAdapter.getCount(); i++) {
            ImageItem item = customGridAdapter.getItem(i);
            if (item != null && item.isAdded) {
                item.saveToExpenseAttachment(expense);
            }
        }
    }

    private void populateExpenseFields(Expense expense, ArrayList<ExpenseType> allExpenseTypes, int expenseStatus, Spinner spinnerType, String item, String amount, String vendor, CharSequence date, String description) {

        expense.ExpenseItem = item;
        expense.ExpenseStatus = expenseStatus;
        expense.ExpenseVendor = vendor;
        // Throws NumberFormatException for non-numeric text such as "12,5". saveExpense checks
        // that the text parses before this.
        expense.ExpenseAmount = Double.parseDouble(amount);
        // Position minus one maps the spinner back to allExpenseTypes because of the placeholder
        // at position 0; for example, position 2 gives type index 1. saveExpense rejects the
        // placeholder before this point, so the index is never -1 here.
        expense.FKExpenseTypeID = allExpenseTypes.get(spinnerType.getSelectedItemPosition() - 1).ExpenseTypeID;
        expense.ExpenseDescription = description;
        try {
            // If parsing fails, the stack trace is printed and ExpenseDate keeps its previous
            // value.
            expense.ExpenseDate = DateUtil.parseUIDateToDate(date.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        setEmployeeFields(expense, expenseStatus);
        setExpenseID(expense);
    }

    /**
     * Empty here, so saving a draft leaves the employee fields as they were.
     */
    @Override
    void setEmployeeFields(Expense expense, int expenseStatus) {
    }

}
