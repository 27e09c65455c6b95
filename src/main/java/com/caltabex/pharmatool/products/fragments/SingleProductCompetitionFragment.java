/*
 * Builds the competitor view for one product. Opened for a call, it shows one editable row per
 * competition product (check box, company, loyalty level spinner, comments) and stores the checked
 * rows as call competition records. Opened outside a call, it shows a read-only expandable list of
 * company, advantages and disadvantages. onCreateView reads the arguments and picks the mode, then
 * onActivityCreated calls initList, which posts createScrollView or builds the list in an
 * AsyncTask. In call mode the row views, the row-position map and the shared record list are
 * filled together, and the save and listener code relies on all three staying in step.
 */
package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.Adapters.ExpandableListAdapter;
import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.CompetitionCompanyDAL;
import com.caltabex.pharmatool.DAL.CompetitionProductDAL;
import com.caltabex.pharmatool.DAL.LoyaltyLevelDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.CompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.LoyaltyLevel;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.ProductCompetitionProductDAL;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expects a serializable "Product" argument and an optional "Call" argument; the presence of the
 * call decides between editable rows and the read-only list.
 */
public class SingleProductCompetitionFragment extends Fragment {
    private Product product;
    private CallProduct callProduct;
    /**
     * Records already saved for this call product across all rows; createScrollView fills it,
     * saveProductInternalCallCompetition adds or replaces entries, and the uncheck listener looks
     * entries up here before deleting them.
     */
    private SmartList<CallCompetitionProduct> callCompetitionProductList;
    private Call call;
    private Context context;
    /**
     * True only when a Call argument was passed to onCreateView.
     */
    private boolean inCall;
    private ExpandableListAdapter listAdapter;
    private ExpandableListView expListView;
    private List<String> listDataHeader;
    private HashMap<String, List<String>> listDataChild;
    private LinearLayout container;
    /**
     * One TableRow per competition product, added in the same order as PCPs, so a row's position
     * here equals its key in map.
     */
    private final ArrayList<TableRow> competitorLayouts = new ArrayList<>();
    ScrollView sv = null;

    List<ProductCompetitionProduct> PCPs = new ArrayList<>();

    /**
     * Row position to competition product id; saveProductInternalCallCompetition reads it by
     * counting rows as it walks competitorLayouts.
     */
    HashMap<Integer, Integer> map = new HashMap<>();

    public HashMap<String, CallCompetitionProduct> savedCompetation = new HashMap<>();

    /**
     * Must run on the UI thread after product and, in call mode, callProduct are set; it queries
     * the DAL for every row, so the table gets one row for each competition product linked to the
     * product.
     */
    private ScrollView createScrollView() {
        sv = new ScrollView(context);
        sv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TableLayout tableLayout = new TableLayout(context);
        tableLayout.setStretchAllColumns(true);

        PCPs = ProductCompetitionProductDAL.getCompetitionProductsByProductId(product.ProductID);
        for (int i = 0; i < PCPs.size(); i++) {
            ProductCompetitionProduct product = PCPs.get(i);
            // create a row for each competition product

            ProductDAL.getProductById(product.FKCompetitionProductId);
            CompetitionProduct competitionProduct2 = CompetitionProductDAL.getCompetitionProductById(product.FKCompetitionProductId);

            // Each row's records are added to the field, so every listener shares one list that
            // holds the records of all rows.
            SmartList<CallCompetitionProduct> rowRecords = null;
            if (callProduct != null)
                rowRecords = CallProductDAL.getCallCompetitionProduct(callProduct.CallProductID, product.FKCompetitionProductId);
            // The first row replaces the shared list with its own records, which may be null; a
            // later row also replaces it while it is still null, and otherwise appends its
            // records. Example: row 0 has none (list stays null), row 1 has two records (list
            // becomes those two), row 2 has one (list grows to three).
            if (i == 0 || callCompetitionProductList == null)
                callCompetitionProductList = rowRecords;
            else if (rowRecords != null)
                for (int r = 0; r < rowRecords.size(); r++)
                    callCompetitionProductList.add(rowRecords.get(r));

            final TableRow productLayout = new TableRow(context);

            final CheckBox checkBox = new CheckBox(context);
            checkBox.setTextSize(18);
            checkBox.setText(competitionProduct2.CompetitionProductName);
            // The tag is the row position, used by the uncheck listener as a first guess for the
            // index of this row's record in the shared list.
            checkBox.setTag(i);


            TextView company = new TextView(context);
            String CompanName = CompetitionCompanyDAL.getCompetitionCompanyById(competitionProduct2.FKCompanyId).CompanyName;
            map.put(i, product.FKCompetitionProductId);
            if (competitionProduct2.FKCompanyId != null) {
                company.setText(String.format(getString(R.string.by) + ": %s", CompanName));
            } else
                company.setText(getString(R.string.by) + ": " + getString(R.string.unknown));

            company.setTextSize(18);
            company.setPadding(30, 0, 0, 0);

            TextView nameTV = new TextView(context);
            nameTV.setText(String.format("%s: ", getString(R.string.prescription)));
            nameTV.setTextSize(18);
            nameTV.setPadding(30, 0, 0, 0);

            final Spinner spinner = new Spinner(context);
            // Levels are loaded again for each row and a "Select" placeholder is put at position
            // 0, so spinner position p stands for level p - 1 of a freshly loaded list.
            List<LoyaltyLevel> presLoyaltyLevels = LoyaltyLevelDAL.getAllLoyaltyLevels();
            LoyaltyLevel defaultLoyaltyLevel = new LoyaltyLevel();
            defaultLoyaltyLevel.LoyaltyLevelName = "Select";
            presLoyaltyLevels.add(0, defaultLoyaltyLevel);

            String[] array_spinner = new String[presLoyaltyLevels.size()];
            for (int p = 0; p < presLoyaltyLevels.size(); p++) {
                array_spinner[p] = presLoyaltyLevels.get(p).LoyaltyLevelName;
            }

            ArrayAdapter<String> loyaltySpinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, array_spinner);
            spinner.setAdapter(loyaltySpinnerAdapter);

            TextView commentLabel = new TextView(context);
            commentLabel.setText(String.format("%s: ", getString(R.string.comments)));
            commentLabel.setTextSize(18);
            commentLabel.setPadding(30, 0, 0, 0);

            final EditText comments = new EditText(context);
            comments.setHint("Insert Comments...");
            comments.setTextSize(18);
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(comments, 0);


            try {
                // Only the first saved record of this row seeds the comment and the spinner.
                if (rowRecords != null && rowRecords.size() > 0) {
                    comments.setText(rowRecords.get(0).Comment);
                    setSpinner(spinner, rowRecords.get(0));
                }
                // Any focus change on the comments saves every checked row; a non-empty comment
                // then checks this row, which fires the check listener and saves once more.
                comments.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {

                        saveProductInternalCallCompetition();

                        if (!comments.getText().toString().isEmpty())
                            ((CheckBox) productLayout.getChildAt(0)).setChecked(true);

                    }
                });

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int selectedItem, long id) {
                        // Returning to the "Select" placeholder unchecks the row, and only when
                        // the shared list has entries; any real level saves all checked rows first
                        // and then checks this row.
                        if (selectedItem == 0) {
                            if (callCompetitionProductList.size() > 0)
                                ((CheckBox) productLayout.getChildAt(0)).setChecked(false);
                        } else {
                            saveProductInternalCallCompetition();
                            ((CheckBox) productLayout.getChildAt(0)).setChecked(true);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // Checking saves every checked row; unchecking finds this row's record,
                        // clears the row's spinner and comment, and deletes the record.
                        if (checked) {
                            saveProductInternalCallCompetition();
                        } else {
                            // Falls back to 0 when the tag cannot be read as an Integer.
                            int index = 0;
                            try {
                                index = (Integer) checkBox.getTag();
                            } catch (Exception ex) {
                            }
                            if (callCompetitionProductList.size() > 0) {
                                // When the record at the row position is not this row's, the record
                                // is found by the competition product id stored on the row.
                                int productId = (int) productLayout.getTag(R.id.product);
                                if (index < callCompetitionProductList.size() && callCompetitionProductList.get(index).FKCompetitionProductId == productId)
                                    unSaveProduct(callCompetitionProductList.get(index), productLayout);
                                else {
                                    int id = getIndexInCallComList(productId);
                                    if (id != -1)
                                        unSaveProduct(callCompetitionProductList.get(id), productLayout);
                                }
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // The child order here (check box 0, company 1, prescription label 2, spinner 3,
            // comments label 4, comments 5) is what the listeners, unSaveProduct and
            // saveProductInternalCallCompetition read with getChildAt, so reordering breaks them.
            productLayout.addView(checkBox);
            productLayout.addView(company);
            productLayout.addView(nameTV);
            productLayout.addView(spinner);
            productLayout.addView(commentLabel);
            productLayout.addView(comments);

            productLayout.setTag(R.id.product, competitionProduct2.CompetitionProductId);
            tableLayout.addView(productLayout);
            competitorLayouts.add(productLayout);
        }
        sv.addView(tableLayout);
        return sv;
    }

    /**
     * Returns -1 when no match is found.
     */
    private int getIndexInCallComList(int ProductID) {
        // Linear scan that returns the first record whose competition product id matches.
        for (int i = 0; i < callCompetitionProductList.size(); i++) {
            if (callCompetitionProductList.get(i).FKCompetitionProductId == ProductID)
                return i;
        }
        return -1;
    }

    /**
     * Depends on the row child order set in createScrollView; it resets the spinner to the
     * placeholder, clears the comment and deletes the record, but does not remove it from the
     * shared list.
     */
    private void unSaveProduct(CallCompetitionProduct callCompetitionProduct, TableRow row) {
        // reset the spinner and comments
        ((Spinner) row.getChildAt(3)).setSelection(0);
        ((EditText) row.getChildAt(5)).setText("");

        CallProductDAL.deleteCallCompetitionProduct(callCompetitionProduct);
    }

    private void initList() {

        // Before the view exists there is nothing to fill, so nothing is loaded.
        if (getView() == null) {
            return;
        }
        container = getView().findViewById(R.id.competitionLinearLayout);

        // Rows read callProduct.CallProductID, so in call mode the call product is fetched or
        // created before any row is built.
        if (inCall) {
            if (callProduct == null)
                callProduct = CallProductDAL.getOrCreateCallProduct(call.CallID, product.ProductID);
        }

        if (inCall) {
            // post defers building and adding the rows until the container's queued work runs on
            // the UI thread.
            container.post(new Runnable() {
                @Override
                public void run() {
                    container.addView(createScrollView());
                }
            });
        } else {
            // Outside a call the list data is prepared on the thread pool, and the adapter is
            // attached in onPostExecute, which runs on the UI thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {

                    expListView = new ExpandableListView(context);
                    expListView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                    // preparing list data
                    prepareListData();

                    listAdapter = new ExpandableListAdapter(context, listDataHeader, listDataChild);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    expListView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                    container.addView(expListView);
                    // Shows the no-competition text only when the adapter has no groups and the
                    // fragment still has a view.
                    if (listAdapter.getGroupCount() <= 0 && getView() != null)
                        getView().findViewById(R.id.tvNoComp).setVisibility(View.VISIBLE);

                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_competition_fragment, container, false);
        setHasOptionsMenu(true);
        context = getActivity();
        // A missing "Call" argument leaves call null, which selects the read-only list.
        product = (Product) getArguments().getSerializable("Product");
        this.call = (Call) getArguments().getSerializable("Call");
        if (call != null) {
            callProduct = CallProductDAL.getOrCreateCallProduct(call.CallID, this.product.ProductID);
            inCall = true;
        } else
            inCall = false;

        return view;
    }

    private void prepareListData() {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        // A local list that shadows the PCPs field, so the field is filled only by
        // createScrollView.
        List<ProductCompetitionProduct> PCPs = ProductCompetitionProductDAL.getCompetitionProductsByProductId(product.ProductID);
        List<ProductCompetitionProduct> item = new ArrayList<>();
        ArrayList<Integer> CompetitionProductsIDs = new ArrayList<>();

        for (int i = 0; i < PCPs.size(); i++) {
            CompetitionProductsIDs.add(PCPs.get(i).FKCompetitionProductId);
        }

        ArrayList<CompetitionProduct> list = CompetitionProductDAL.getAllCompetitionProductByIds(CompetitionProductsIDs);
        for (int i = 0; i < PCPs.size(); i++) {
            ProductCompetitionProduct PCP = PCPs.get(i);
            // Products are paired with links by position; if fewer products come back than links,
            // the remaining links are skipped. Example: three links and two products give two
            // headers.
            if (list.size() == i)
                break;
            CompetitionProduct competitionProduct2 = list.get(i);

            String header = competitionProduct2.CompetitionProductName;
            int n = 2;
            // Example: three products named "A" get the headers "A", "A (2)" and "A (3)".
            while (listDataChild.containsKey(header)) {
                header = competitionProduct2.CompetitionProductName + " (" + n++ + ")";
            }
            listDataHeader.add(header);

            List<String> heading1 = new ArrayList<>();
            if (competitionProduct2.FKCompanyId != null) {
                // Each child string joins a label and a value with " %%% ".
                heading1.add("Company %%% " + CompetitionCompanyDAL.getCompetitionCompanyById(competitionProduct2.FKCompanyId).CompanyName);
            } else
                heading1.add("Company %%% " + "Unknown");
            heading1.add("Advantages %%% " + PCP.Advantages);
            heading1.add("Disadvantages %%% " + PCP.Disadvantages);

            // Keys are product names, so a repeated name gets a numbered suffix and every
            // competition product keeps its own children.
            listDataChild.put(listDataHeader.get(i), heading1);

        }
    }

    /**
     * Rewrites a record for every checked row, not only the row that triggered the call, and
     * returns true in every path.
     */
    public boolean saveProductInternalCallCompetition() {

        int count = 0;
        for (TableRow table : competitorLayouts) {
            // count advances for unchecked rows too, so it always equals the row position used as
            // the key in map.
            if (!((CheckBox) table.getChildAt(0)).isChecked()) {
                count++;
                continue;
            }

            CallCompetitionProduct callCompetitionProduct = new CallCompetitionProduct();
            callCompetitionProduct.FKCallProductID = callProduct.CallProductID;
            String text = ((TextView) table.getChildAt(1)).getText().toString();

            text = text.split(": ")[0];
            callCompetitionProduct.FKCompetitionProductId = map.get(count);
            count++;
            // A checked row still on the "Select" placeholder is moved to the first real level
            // before its record is built.
            if (((Spinner) table.getChildAt(3)).getSelectedItemPosition() == 0)
                ((Spinner) table.getChildAt(3)).setSelection(1);

            List<LoyaltyLevel> loyaltyLevels = LoyaltyLevelDAL.getAllLoyaltyLevels();
            // Subtracts 1 for the placeholder. Example: spinner position 2 picks index 1 of the
            // freshly loaded levels.
            callCompetitionProduct.FKLoyaltyLevelId = loyaltyLevels.get(((Spinner) table.getChildAt(3)).getSelectedItemPosition() - 1).LoyaltyLevelId;
            callCompetitionProduct.Comment = ((EditText) table.getChildAt(5)).getText().toString();
            callCompetitionProduct.ROWSTATE = 1;
            // The record is saved and tracked only when the competition product, loyalty level and
            // call product ids are all present.
            if (callCompetitionProduct.FKCompetitionProductId != null && callCompetitionProduct.FKLoyaltyLevelId != null && callCompetitionProduct.FKCallProductID != null) {
                callCompetitionProduct.save();
                // A record equal to a tracked one replaces it in place; otherwise it is appended.
                int p = listContain(callCompetitionProduct);
                if (p == -1) {
                    callCompetitionProductList.add(callCompetitionProduct);
                } else
                    callCompetitionProductList.set(p, callCompetitionProduct);
            }
        }
        return true;
    }

    private int listContain(CallCompetitionProduct callCompetitionProduct) {
        for (int i = 0; i < callCompetitionProductList.size(); i++) {
            if (callCompetitionProductList.get(i).equals(callCompetitionProduct))
                return i;
        }
        return -1;
    }

    /**
     * Selects position i + 1 because the spinner has the "Select" placeholder at 0. Example: a
     * match at level index 0 selects position 1; with no match the selection is left unchanged.
     */
    private void setSpinner(Spinner spinner, CallCompetitionProduct callCompetitionProduct) {
        List<LoyaltyLevel> allLoyaltyLevels = LoyaltyLevelDAL.getAllLoyaltyLevels();

        for (int i = 0; i < allLoyaltyLevels.size(); i++) {
            LoyaltyLevel loyaltyLevel = allLoyaltyLevels.get(i);
            if (loyaltyLevel != null && loyaltyLevel.LoyaltyLevelId != null) {
                if (loyaltyLevel.LoyaltyLevelId.equals(callCompetitionProduct.FKLoyaltyLevelId)) {
                    spinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

}
