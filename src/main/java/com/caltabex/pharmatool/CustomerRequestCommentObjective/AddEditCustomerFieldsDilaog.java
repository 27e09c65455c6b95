/*
 * Shows one form for adding or editing one of three customer record kinds, chosen by an entity id:
 * 8 builds a customer request, 9 a customer comment and 10 a customer objective. onCreateDialog
 * inflates the layout and reads an optional "data" argument that switches to edit mode. initUI
 * then shows or hides rows and fills the spinners from the entity id and a place number, which
 * decides whether the record is tied to a call, a doctor or an organization. Product picks come
 * back through the FilterSelectionHandler callback and are kept in selectedProducts. Save and
 * submit validate, build and persist the record, store its attachments, notify the hoster and
 * dismiss.
 */
package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.caltabex.pharmatool.Adapters.TagesGridViewAdapter;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.CustomerRequestProductDAL;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CustomerComment;
import com.caltabex.pharmatool.DAL.Objects.CustomerObjective;
import com.caltabex.pharmatool.DAL.Objects.CustomerRequest;
import com.caltabex.pharmatool.DAL.Objects.CustomerRequestProduct;
import com.caltabex.pharmatool.DAL.Objects.DoctorOrganization;
import com.caltabex.pharmatool.DAL.Objects.Entity;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.TypeLookup;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerComment;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerObjective;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequest;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequestProduct;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.DAL.TypeLookupDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.customerdetails.FilterSelectionHandler;
import com.caltabex.pharmatool.fragments.ItemSelectionFragment;
import com.caltabex.pharmatool.util.BooleanAndString;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.UserObject;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Dialog fragment that is both the form and the handler for product selections from
 * ItemSelectionFragment. The entity id, place, call, owner id and clinic id are fixed at
 * construction and carried across re-creation through the saved state.
 */
public class AddEditCustomerFieldsDilaog extends DialogFragment implements FilterSelectionHandler {

    /**
     * Shares of the screen width and height that initDisplaySize gives to the dialog window.
     */
    private static final double DIALOGWIDTHPERCENTAGE = 0.5;
    private static final double DIALOGHEIGHTPERCENTAGE = 0.75;
    private TextView dialogTitle;
    private EditText textViewDesc;
    private Spinner spinnerType;
    private Spinner spinnerDoctor;
    private TableRow tableRowDoctor;
    private TableRow tableRowCost;
    private TableRow tableRowReqByCus;
    private Button reqDate;
    private Button targetDelvDate;
    private Button closeButton;
    private Button submitButton;
    private Button saveButton;
    private Button selectProducts;
    private CheckBox allProductsCB;
    private CheckBox requestByCusCheckBox;
    /**
     * In edit mode the target date starts from the stored value. The request date always starts
     * null, so an edited record keeps its stored added date unless the user picks a new one. Both
     * become null again when Discard is pressed in their picker.
     */
    private Date selectedRequestDate;
    private Date selectedTargetDate;
    CustomerFieldEventsInterface hoster;
    private CustomerReqCommentObjectiveModel selectedDataForEdit;
    /**
     * Set only by the call constructor. When present, the link to the call takes priority over the
     * place in every record builder.
     */
    private Call call = null;
    private Integer doctorClinicID = null;
    private boolean isEditMode = false;
    private GridView TagesGridView;
    private LinearLayout productsRow;
    FilterSelectionHandler filterSelectionHandler;
    /**
     * Products the picker offers, and the source for "all products" and for matching stored
     * request products in edit mode.
     */
    ArrayList<Product> productList;
    /**
     * Created on the first click of the product button and reused on later clicks.
     */
    ItemSelectionFragment selectProductFragment = null;
    /**
     * Current product selection; null or empty means none. Request validation needs it non-empty.
     */
    ArrayList<Product> selectedProducts = null;
    /**
     * Entity id that selects the record kind, the validator and the builder.
     */
    private Integer FK_EnttityID;
    private EditText budgetryCostEditText;
    private EditText actualCostEditText;

    private TableRow targetDelvRow;
    /**
     * Place number: 0 loads products for the call, 2 reads genericID as a doctor id and 3 reads it
     * as an organization id.
     */
    private int FragmentPlace;
    private TextView budgetaryCostTV;
    private TextView actualCostTV;
    private TableRow tableRowactualCost;
    /**
     * Stays null unless the entity allows attachments; save and submit check for null before
     * inserting attachments.
     */
    private AttachmentsControllerView attachmentsControllerView;
    /**
     * Owner id held as text. It is parsed with Integer.parseInt wherever places 2 and 3 use it, so
     * it must hold an integer there.
     */
    private String genericID;

    /**
     * Base constructor that every public constructor chains to before setting one or two extra
     * values.
     */
    private AddEditCustomerFieldsDilaog(CustomerFieldEventsInterface hoster, Integer enttityID, Integer fragmentPlace) {
        this.hoster = hoster;
        FK_EnttityID = enttityID;
        FragmentPlace = fragmentPlace;

}

    public AddEditCustomerFieldsDilaog(CustomerFieldEventsInterface hoster, Integer enttityID, Call call, Integer fragmentPlace) {
        this(hoster, enttityID ,fragmentPlace);
        this.call = call;
    }

    public AddEditCustomerFieldsDilaog(CustomerFieldEventsInterface hoster, Integer enttityID, String genericID, Integer fragmentplace) {
        this(hoster,enttityID, fragmentplace);
        this.genericID = genericID ;
    }

    /**
     * Doctor or organization form that also keeps the clinic id, which doctor-linked records
     * store.
     */
    public AddEditCustomerFieldsDilaog(CustomerFieldEventsInterface hoster, Integer enttityID, String genericID, Integer doctorClinicID, Integer fragmentplace) {
      this(hoster, enttityID  , genericID, fragmentplace);
        this.doctorClinicID = doctorClinicID;
    }


    /**
     * No-argument constructor the framework uses when it re-creates the fragment; onCreate then
     * restores the other fields from the saved state.
     */
    public AddEditCustomerFieldsDilaog() {
    }

    /**
     * A dialog the framework re-creates takes its target fragment as the hoster, and the entity,
     * place and owner ids from the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hoster is null only after re-creation through the no-argument constructor. The cast
        // needs the creator to have set a target fragment that implements
        // CustomerFieldEventsInterface; with no target fragment, hoster stays null.
        if (hoster == null && savedInstanceState != null) {
            hoster = (CustomerFieldEventsInterface) getTargetFragment();
            FK_EnttityID = (Integer) savedInstanceState.getSerializable("FK_EnttityID");
            FragmentPlace = savedInstanceState.getInt("FragmentPlace");
            call = (Call) savedInstanceState.getSerializable("call");
            genericID = savedInstanceState.getString("genericID");
            doctorClinicID = (Integer) savedInstanceState.getSerializable("doctorClinicID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every value the constructors set is written here so onCreate can rebuild the same form.
        // Call goes in through putSerializable.
        outState.putSerializable("FK_EnttityID", FK_EnttityID);
        outState.putInt("FragmentPlace", FragmentPlace);
        outState.putSerializable("call", call);
        outState.putString("genericID", genericID);
        outState.putSerializable("doctorClinicID", doctorClinicID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.dialog_add_customer_fields, null);
        // Edit mode must be decided before initUI, because the title, row setup and spinner
        // preselection all read isEditMode. Taking the target date here lets validation see the
        // stored date without a new pick.
        if (getArguments() != null && getArguments().getSerializable("data") != null) {
            selectedDataForEdit = (CustomerReqCommentObjectiveModel) getArguments().getSerializable("data");
            this.selectedTargetDate = selectedDataForEdit.getTargetDate(FK_EnttityID);
            isEditMode = true;
        }

        initUI(view);
        alertDialogBuilder.setView(view);
        // Set before the dialog is shown; the product button's click handler passes this to
        // ItemSelectionFragment.
        filterSelectionHandler = this;
        Dialog dialog = alertDialogBuilder.create();
        // Touching outside does not cancel, so only the close, save and submit buttons dismiss the
        // form.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        // getDialog() and its window exist once the dialog is shown, so the size is applied on
        // every resume.
        initDisplaySize();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results of activities started by the attachments view come back to this fragment, which
        // was handed to that view in initAttachmentsController, and are passed on to it.
        attachmentsControllerView.onActivtyRes(requestCode,resultCode,data);
    }

    private void initUI(View view){
        dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
        textViewDesc = (EditText) view.findViewById(R.id.textViewDesc);
        dialogTitle.setText(getDialogTitle());
        spinnerType = (Spinner) view.findViewById(R.id.spinnerType);
        spinnerDoctor = (Spinner) view.findViewById(R.id.spinnerDoctor);
        tableRowDoctor = (TableRow) view.findViewById(R.id.tableRowDoctor);
        reqDate = (Button) view.findViewById(R.id.reqDate);
        targetDelvDate = (Button) view.findViewById(R.id.targetDelvDate);
        closeButton = (Button) view.findViewById(R.id.closeButton);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        saveButton = (Button) view.findViewById(R.id.saveButton);
        budgetryCostEditText = (EditText) view.findViewById(R.id.budgetryCostEditText);
        tableRowCost = (TableRow) view.findViewById(R.id.tableRowCost);
        targetDelvRow = (TableRow) view.findViewById(R.id.targetDelvRow);
        productsRow = (LinearLayout) view.findViewById(R.id.productsRow);
        TagesGridView = (GridView) view.findViewById(R.id.TagesGridView);
        selectProducts = (Button) view.findViewById(R.id.selectProducts);
        allProductsCB = (CheckBox) view.findViewById(R.id.allProductsCB);
        requestByCusCheckBox = (CheckBox) view.findViewById(R.id.requestByCusCheckBox);
        budgetaryCostTV = (TextView) view.findViewById(R.id.budgetaryCostTV);

        actualCostEditText = (EditText) view.findViewById(R.id.actualCostEditText);
        actualCostTV = (TextView) view.findViewById(R.id.actualCostTV);
        tableRowactualCost = (TableRow) view.findViewById(R.id.tableRowActualCost);
        tableRowReqByCus = (TableRow) view.findViewById(R.id.tableRowReqByCus);
        // Row setup reads FK_EnttityID, FragmentPlace and isEditMode, which are all set before
        // initUI runs. fillViews runs last so it writes into views that are already prepared.
        initBudgetryCost();
        initReqByCustomerCB();
        initDoctorRow();
        initProductsSelectionRow();
        initDateButtons();
        initActionButtons();

        initTypeSppinner();
        initAttachmentsController(view, 2, FK_EnttityID);

        if (isEditMode) fillViews();
    }

    /**
     * Copies stored text and dates into the views in edit mode; a value whose getter returns null
     * keeps the layout default. The added date is shown only as button text, so
     * selectedRequestDate stays null until the user picks a date.
     */
    private void fillViews() {
        if (selectedDataForEdit.getBudgetryCost(FK_EnttityID) != null) {
            budgetryCostEditText.setText("" + selectedDataForEdit.getBudgetryCost(FK_EnttityID));
        }
        if (selectedDataForEdit.getTargetDate(FK_EnttityID) != null) {
            targetDelvDate.setText(DateUtil.formatUIDate(selectedDataForEdit.getTargetDate(FK_EnttityID)));
        }

        if (selectedDataForEdit.getDescription(FK_EnttityID) != null) {
            textViewDesc.setText(selectedDataForEdit.getDescription(FK_EnttityID));
        }
        if (selectedDataForEdit.getAddedDate(FK_EnttityID) != null) {
            reqDate.setText(DateUtil.formatUIDate(selectedDataForEdit.getAddedDate(FK_EnttityID)));
        }

    }

    private void initProductsSelectionRow() {
        // The product row, tag grid and "all products" box exist only for requests (entity 8).
        if (FK_EnttityID.equals(8)) {
            productsRow.setVisibility(View.VISIBLE);
            // List of all product names, kept as the choice for any place other than 0, 2 and 3.
            productList = new Product().loadAllNamesOnly();
            switch(FragmentPlace){
                case 0: productList = ProductDAL.getProductsForCall(call);
                    break;
                // Place 2 passes the owner id as the third argument and place 3 passes it as the
                // second.
                case 2: productList = ProductDAL.getProductsForCustomer(null, null, Integer.parseInt(genericID));
                    break;
                case 3: productList = ProductDAL.getProductsForCustomer(null, Integer.parseInt(genericID), null);
                    break;
            }
            initSelectProductsButton();
            inittages();
            // Ticking makes the selection the whole productList, the same list object, and hides
            // the picker button. Unticking clears the selection and shows the button again. In
            // both cases the tag grid is redrawn.
            allProductsCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectProducts.setVisibility(View.GONE);
                        selectedProducts = productList;
                        printSelectedProducts();
                    }
                    else {
                        selectedProducts = null;
                        selectProducts.setVisibility(View.VISIBLE);
                    }

                    inittages();
                }
            });

            // The listener above is already attached, so setChecked below fires it and replaces
            // the selection with the whole list.
            if (isEditMode) {
                ArrayList<VW_CustomerRequestProduct> reqProducts = selectedDataForEdit.getReqProducts(FK_EnttityID);
                selectedProducts = new ArrayList<>();
                for (VW_CustomerRequestProduct pProduct : reqProducts) {
                    // Stored product ids that are not found in productList are dropped from the
                    // selection.
                    Product product = getProductFrommAllProductsList(pProduct);
                    if (product != null) selectedProducts.add(product);
                }

                inittages();

                // For example, a request stored with 4 products while productList holds 4 gets the
                // box ticked. With 3 of 4, the box stays clear and the 3 show as tags.
                if (reqProducts != null && reqProducts.size() == productList.size())
                    allProductsCB.setChecked(true);
            }



        } else {
            productsRow.setVisibility(View.GONE);
        }
    }

    /**
     * Linear search that compares FK_ProductId with ProductID using equals; returns the first
     * match, or null when nothing matches.
     */
    private Product getProductFrommAllProductsList(VW_CustomerRequestProduct reqProduct) {
        for (Product p : productList) {
            if (p.ProductID.equals(reqProduct.FK_ProductId)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Shows the selected product names in the grid, with a height that grows with the number of
     * rows.
     */
    private void inittages() {

        if (selectedProducts != null && selectedProducts.size() != 0) {
            ArrayList<String> names = new ArrayList<>();

            for (Product product : selectedProducts) {
                names.add(product.ProductName);
            }

            // three tags per row, 35 per row, capped at three rows
            Double tmp = Math.ceil(names.size() / 3f);
            // For 7 names, 7/3f is about 2.33, ceil gives 3 and the height is 105. For 10 names,
            // ceil gives 4, and 140 is cut to 105. For 1 name the height is 35.
            Double gridHeight = 35 * tmp;
            if (gridHeight > 105) gridHeight = 105d;

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) TagesGridView.getLayoutParams();
            params.height = gridHeight.intValue();
            TagesGridView.setLayoutParams(params);

            final TagesGridViewAdapter adapter = new TagesGridViewAdapter(names, getActivity());
            TagesGridView.setAdapter(adapter);

        }
        else if (TagesGridView != null && TagesGridView.getAdapter() != null) {

            TagesGridView.setAdapter(new TagesGridViewAdapter(new ArrayList<String>(), getActivity()));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) TagesGridView.getLayoutParams();
            params.height = 0;
            TagesGridView.setLayoutParams(params);
        }


    }

    /**
     * Removes any leftover picker with the same tag and puts the transaction on the back stack.
     * The picker is built once, with productList as it stands at the first click, and shown again
     * on later clicks.
     */
    private void initSelectProductsButton() {
        selectProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getActivity().getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment prev = fm.findFragmentByTag(ItemSelectionFragment.class.getSimpleName());
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                if (selectProductFragment == null) {
                    selectProductFragment = new ItemSelectionFragment(filterSelectionHandler,productList,
                            null, null, false);
                    selectProductFragment.show(ft, ItemSelectionFragment.class.getSimpleName());
                } else {
                    selectProductFragment.show(ft, ItemSelectionFragment.class.getSimpleName());
                }
            }
        });
    }

    private void initReqByCustomerCB() {

    // The requested-by-customer row shows only for requests. In edit mode the box is ticked only
    // when the stored flag is TRUE; null leaves it clear.
    if (FK_EnttityID.equals(8)) {
        tableRowReqByCus.setVisibility(View.VISIBLE);
    } else {
        tableRowReqByCus.setVisibility(View.GONE);
    }

    if (isEditMode && selectedDataForEdit.getReqBycus(FK_EnttityID) != null && selectedDataForEdit.getReqBycus(FK_EnttityID))
        requestByCusCheckBox.setChecked(true);
}

    private void initBudgetryCost() {
        if (FK_EnttityID.equals(8)) {
            tableRowCost.setVisibility(View.VISIBLE);
            // For example, with currency code "USD" the label becomes the budgetaryCost text
            // followed by "(USD)". A null or empty code leaves the layout's label.
            String currency = ApplicationSettingDAL.getCurrencyCode();
            if (currency != null && !currency.isEmpty())
                budgetaryCostTV.setText(getString(R.string.budgetaryCost) +"(" + currency + ")");
        } else{
            tableRowCost.setVisibility(View.GONE);
        }
    }

    private void initActualCost() {
        if (FK_EnttityID.equals(8)) {
            tableRowactualCost.setVisibility(View.VISIBLE);
            String currency = ApplicationSettingDAL.getCurrencyCode();
            if (currency != null && !currency.isEmpty())
                actualCostTV.setText(getString(R.string.actualCost) + "(" + currency + ")");
        }
        else {
            tableRowactualCost.setVisibility(View.GONE);
        }
    }

    private void initDoctorRow() {
        // The doctor spinner is shown only when the record belongs to an organization (place 3).
        if (FragmentPlace == 3) {
            tableRowDoctor.setVisibility(View.VISIBLE);
            initDoctorSpinner();

        } else {
            tableRowDoctor.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the title string by entity id and mode; any other id falls back to the new-comment
     * title.
     */
    private int getDialogTitle() {
        switch (FK_EnttityID){
            case 8: return isEditMode ? R.string.editCustomerReq : R.string.newCustomerReq;
            case 9: return isEditMode ? R.string.editCusComm : R.string.newCusComm;
            case 10: return isEditMode ? R.string.editCusObj: R.string.newCusObj;
            default: return R.string.newCusComm;
        }
    }

    private void initTypeSppinner(){
        ArrayList<TypeLookup> typeLookups = TypeLookupDAL.getByEntityID(FK_EnttityID);

        // Placeholder at position 0 with TypeID -1. Validators treat position 0 as no type chosen,
        // and the builders read TypeID from the selected item.
        TypeLookup  selectTypeItem  = new TypeLookup();
        selectTypeItem.TypeName = getActivity().getResources().getString(R.string.selectType);
        selectTypeItem.TypeID = -1;
        typeLookups.add(0 , selectTypeItem);

        ArrayAdapter<TypeLookup> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typeLookups);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerType.setAdapter(adapter);

        // In edit mode the loop counts positions from 0, including the placeholder, and selects
        // the first entry whose TypeID equals the stored id. A null id or no match leaves the
        // placeholder selected.
        if (isEditMode) {
            Integer typeID = selectedDataForEdit.getTypeID(FK_EnttityID);
            TypeLookup itemToBeSelected = new TypeLookup();
            if (typeID == null)
                return;

            int pos = 0;
            for (TypeLookup item : typeLookups) {
                if (item.TypeID.equals(typeID)) {
                    if (spinnerType != null && spinnerType.getAdapter() != null && spinnerType.getAdapter().getCount() >= pos) {
                        spinnerType.setSelection(pos);
                        break;
                    }
                }
                pos++;
            }
        }
    }

    private void initDoctorSpinner(){

        ArrayList<DoctorOrganization> doctorsInOrganization = DoctorDAL.getDoctorsInOrganization(Integer.parseInt(genericID), "");
        SmartList<UserObject> userObjects = new SmartList<>();

        // The map keeps one entry per doctor id, so a doctor linked several times appears once,
        // with the last name read. Rows without a doctor id are skipped. Spinner order follows the
        // map's iteration order, not the query order.
        HashMap<Integer,String> doctorIDtoName = new HashMap<>();
        for (DoctorOrganization doctorOrganization : doctorsInOrganization){
            if (doctorOrganization.FKDoctorID != null)
                doctorIDtoName.put(doctorOrganization.FKDoctorID,doctorOrganization.getDoctorName());
        }

        for (HashMap.Entry<Integer,String> entry : doctorIDtoName.entrySet()){
            userObjects.add(new UserObject(entry.getKey(),entry.getValue()));
        }

        // The placeholder has a null id; when it stays selected, getSelectedDoctor returns null
        // and the record is saved without a doctor.
        UserObject selectItem = new UserObject(null, getString(R.string.selectDoctor));
        userObjects.add(0 , selectItem);
        ArrayAdapter<UserObject> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, userObjects);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinnerDoctor.setAdapter(adapter);

        // In edit mode the doctor is fixed: the stored doctor is selected and the spinner is
        // disabled. The row is hidden when the record has no doctor.
        if (isEditMode){
            DoctorOrganization selectedDoctorOrganization = selectedDataForEdit.getSelectedDoctorOrganization(FK_EnttityID);
            int pos = getDoctorPos(userObjects,selectedDoctorOrganization != null ? new UserObject(selectedDoctorOrganization.FKDoctorID,selectedDoctorOrganization.getDoctorName()) :null);
            if (pos >= 0 && spinnerDoctor != null && spinnerDoctor.getAdapter() != null && spinnerDoctor.getAdapter().getCount() > pos) {
                spinnerDoctor.setSelection(pos);
            }
            spinnerDoctor.setEnabled(false);
            if (selectedDoctorOrganization == null) {
                tableRowDoctor.setVisibility(View.GONE);
            }
        }



    }

    /**
     * Returns the index of the first entry whose id equals the doctor's id. Returns -1 when either
     * argument is null or nothing matches. The placeholder is skipped because its id is null.
     */
    private int getDoctorPos(ArrayList<UserObject> doctors, UserObject doctor){
        if (doctors == null || doctor == null) return -1;

        for (int pos = 0; pos < doctors.size(); pos++){
            UserObject item = doctors.get(pos);
            if (item.id != null && item.id.equals(doctor.id)){
                return pos;
            }
        }

        return -1;
    }

    /**
     * Attachments are offered only when the Entity row loaded for entityID allows them. If no row
     * is found, the method returns and leaves the layout as it is. from is passed through
     * unchanged; initUI uses 2.
     */
    private void initAttachmentsController(View v,int from, Integer entityID) {
        Entity entity = new Entity();
        entity = (Entity) entity.loadByPrimaryKey2(entityID);
        if (entity == null) return;

        if (!entity.Attachments) {
            if (v != null) v.findViewById(R.id.tableRowExpensePhoto).setVisibility(View.GONE);
            return;
        }

        if (v != null) {
            attachmentsControllerView = (AttachmentsControllerView) v.findViewById(R.id.attachmentsControllerView);

            // Edit mode passes the record's instance id so the view works with that record's
            // attachments. A new record passes null, and its attachments are stored after saving
            // through insertAttachments.
            String origin = null;
            if (isEditMode)
                origin = selectedDataForEdit.getInstanceID(FK_EnttityID);

            attachmentsControllerView.initAttachmentsController(from,entityID,origin,getActivity(),this);

        }
    }


    private void initActionButtons(){
        // Draft saving exists only for requests; submit is wired for every kind.
        if (FK_EnttityID.intValue() == 8 ) // customer REQ
        saveButton.setVisibility(View.VISIBLE);
        else
            saveButton.setVisibility(View.GONE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After validation passes with isSubmit false, the record is built as a Draft and
                // its attachments are stored under the saved instance id. The hoster is notified
                // and the dialog dismissed whether or not constructData returned a record; the
                // "done" toast shows only when it did.
                BooleanAndString res = checkOnMandatoryFields(false); // is save not submit
                if (res.res_boolean)//all mandatory fields are entered
                {
                    CustomerReqCommentObjectiveModel saved = constructData(PharmaConstants.CustomerFieldStatus.Draft.code);

                    if (saved != null) {
                        if (attachmentsControllerView != null)
                            attachmentsControllerView.insertAttachments(saved.getInstanceID(FK_EnttityID));
                        Toast.makeText(getActivity(), "done", Toast.LENGTH_LONG).show();
                    }
                    hoster.onCustomerFieldAdded();
                    dismiss();

                } else {

                    // Validators set res_string only for date and cost problems. Other failures
                    // leave it empty, so the generic mandatory-fields message shows.
                    if (res.res_string !=null && !res.res_string.isEmpty())
                    {
                        Toast.makeText(getActivity(), res.res_string, Toast.LENGTH_LONG).show();
                    }else
                    {
                        Toast.makeText(getActivity(), R.string.checkOnMandatoryFields, Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submit builds requests with Pending status. Comment and objective builders take
                // no status.
                BooleanAndString res = checkOnMandatoryFields(true); // is submit not save
                if (res.res_boolean)//all mandatory fields are entered
                {
                    CustomerReqCommentObjectiveModel saved = constructData(PharmaConstants.CustomerFieldStatus.Pending.code);

                    if (saved != null) {
                        if (attachmentsControllerView != null)
                            attachmentsControllerView.insertAttachments(saved.getInstanceID(FK_EnttityID));
                        Toast.makeText(getActivity(),"done", Toast.LENGTH_LONG).show();
                    }

                        hoster.onCustomerFieldAdded();
                    dismiss();

                } else{
                    if (res.res_string !=null && !res.res_string.isEmpty())
                    {
                        Toast.makeText(getActivity(), res.res_string, Toast.LENGTH_LONG).show();
                    }else {

                        Toast.makeText(getActivity(), R.string.checkOnMandatoryFields, Toast.LENGTH_LONG).show();
                    }

                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Chooses the validator by entity id; for requests the choice also depends on submit versus
     * save. Other ids get a new result that no check has filled.
     */
    private BooleanAndString checkOnMandatoryFields(boolean isSubmit){
        BooleanAndString res = new BooleanAndString();

        switch(FK_EnttityID){
            case 8 : if (isSubmit) return customerReqCheckForSubmitForApproval();
                     else return  customerReqCheckForSaving();


            case 9 :  return customerCommentCheck();
            case 10 : return  customerObjCheck();
        }
        return res;
    }

    /**
     * Submit rules run in order and the first failure wins: description, a type other than the
     * placeholder, at least one product, cost text, a target date, and a target date that is not
     * past. For example, with description, type, products and cost filled but no target date, the
     * message is targetDelvDateMustbeInserted.
     */
    private BooleanAndString customerReqCheckForSubmitForApproval(){
        BooleanAndString res = new BooleanAndString();

        if (textViewDesc.getText() != null && !textViewDesc.getText().toString().isEmpty()) {
            if (spinnerType.getSelectedItemPosition() == 0){
                res.res_boolean = false;
            }
            else{
                if (selectedProducts != null && selectedProducts.size() != 0) {
                    if (budgetryCostEditText != null && !budgetryCostEditText.getText().toString().isEmpty()) {
                        if (selectedTargetDate == null) {
                            res.res_boolean = false;
                            res.res_string = getString(R.string.targetDelvDateMustbeInserted);
                        }
                        else if (DateUtil.isPastDate(selectedTargetDate))
                        {
                            res.res_boolean = false;
                            res.res_string = getString(R.string.targetDateShouldbeinFuture);
                        }
                        else
                        {
                            res.res_boolean = true;
                        }
                    }
                    else{
                        res.res_boolean = false;
                        res.res_string = getString(R.string.budgetryCostvDateMustbeInserted);
                    }
                }
                else {
                    res.res_boolean = false;
                }
            }
        }
        else{
            res.res_boolean = false;
        }

        return res;
    }

    /**
     * Draft rules: description, type and at least one product. Cost is not needed, and the target
     * date is optional but must not be past when set.
     */
    private BooleanAndString customerReqCheckForSaving(){
        BooleanAndString res = new BooleanAndString();

        if (textViewDesc.getText() != null && !textViewDesc.getText().toString().isEmpty()) {
            if (spinnerType.getSelectedItemPosition() == 0){
                res.res_boolean = false;
            }
            else{
                if (selectedProducts != null && selectedProducts.size() != 0) {

                    if (selectedTargetDate != null && DateUtil.isPastDate(selectedTargetDate))
                    {
                        res.res_boolean = false;
                        res.res_string = getString(R.string.targetDateShouldbeinFuture);
                    }
                    else
                    {
                        res.res_boolean = true;
                    }

                }
                else {
                    res.res_boolean = false;
                }
            }
        }
        else{
            res.res_boolean = false;
        }

        return res;
    }

    /**
     * Objective rules: description and type, plus a target date that is optional but must not be
     * past when set. No products are involved.
     */
    private BooleanAndString customerObjCheck(){
        BooleanAndString res = new BooleanAndString();
        if (textViewDesc.getText() != null && !textViewDesc.getText().toString().isEmpty()) {
            if (spinnerType.getSelectedItemPosition() == 0 ){
                res.res_boolean = false;
            }
            else{


                if (selectedTargetDate != null && DateUtil.isPastDate(selectedTargetDate))
                {
                    res.res_boolean = false;
                    res.res_string = getString(R.string.targetDateShouldbeinFuture);
                }
                else
                {
                    res.res_boolean = true;
                }

            }
        }
        else{
            res.res_boolean = false;
        }

        return res;
    }

    /**
     * Comment rules: description and a type other than the placeholder.
     */
    private BooleanAndString customerCommentCheck(){
        BooleanAndString res = new BooleanAndString();
        if (textViewDesc.getText() != null && !textViewDesc.getText().toString().isEmpty()) {
            if (spinnerType.getSelectedItemPosition() == 0 ){
                res.res_boolean = false;
            }
            else{
                res.res_boolean = true;
            }
        }
        else{
            res.res_boolean = false;
        }

        return res;
    }

    /**
     * Builds and saves the record for the entity id; only requests use the status. Other ids
     * return null.
     */
    private CustomerReqCommentObjectiveModel constructData(Integer approvalStatus){

        switch(FK_EnttityID){
            case 8 : return constructCustomerReq(approvalStatus);
            case 9 : return constructCustomerComment();
            case 10 : return constructCustomerObjective();
        }
        return null;
    }

    /**
     * Edit mode reloads the request by the edited view row's id and deletes its product links, so
     * the selection saved below replaces them. A new request gets a random UUID, the current time
     * as its added date, and the current user and employee ids.
     */
    private CustomerReqCommentObjectiveModel constructCustomerReq(Integer approvalStatus){
        CustomerRequest customerRequest;
        if (isEditMode) {
            customerRequest = new CustomerRequest();
            customerRequest = (CustomerRequest) customerRequest.loadByPrimaryKey2(selectedDataForEdit.vw_customerRequest.CustomerRequestID);
            deleteOldCustomerRequestProducts(customerRequest.CustomerRequestID);
        } else {
            customerRequest = new CustomerRequest();
            customerRequest.DateAdded = new Date();
            customerRequest.FK_AddedByID = SystemUserDAL.getSystemUserID();
            customerRequest.FK_EmployeeID = SystemUserDAL.getEmployeeID();
            customerRequest.CustomerRequestID = UUID.randomUUID().toString();
        }

        // A picked request date overrides the added date in both modes; without one, a new record
        // keeps now and an edited one keeps its stored date.
        if (selectedRequestDate != null) customerRequest.DateAdded = selectedRequestDate;
        customerRequest.RequestDescription = textViewDesc.getText().toString();
        customerRequest.RequestedByCustomer = requestByCusCheckBox.isChecked();
        customerRequest.TargetDate = selectedTargetDate;
        customerRequest.FK_TypeID = ((TypeLookup) spinnerType.getSelectedItem()).TypeID;
        customerRequest.ApprovalStatus = approvalStatus;
        // A call supplies all four links. Otherwise place 2 links the doctor and clinic, and place
        // 3 links the organization plus the doctor picked in the spinner.
        if (call != null) {
            customerRequest.FK_CallID = call.CallID;
            customerRequest.FK_DoctorID = call.FKDoctorID;
            customerRequest.FK_DoctorClinicID = call.FKDoctorClinic;
            customerRequest.FK_OrganizationID = call.FKOrganizationID;
        } else if (FragmentPlace == 2) // Doctor
        {
            customerRequest.FK_DoctorID = Integer.parseInt(genericID);
            customerRequest.FK_DoctorClinicID = doctorClinicID;
        } else if (FragmentPlace == 3) { // Oraganization
            customerRequest.FK_OrganizationID = Integer.parseInt(genericID);
            customerRequest.FK_DoctorID = getSelectedDoctor();
        }

        // Cost is parsed with Double.parseDouble only when the text is non-empty. Empty text
        // leaves the loaded value in edit mode and no value for a new request.
        if (budgetryCostEditText.getText() != null && !budgetryCostEditText.getText().toString().isEmpty())
            customerRequest.BudgetaryCost = Double.parseDouble(budgetryCostEditText.getText().toString());

        // Product links are saved before the request row. The result is null unless both report
        // success.
        boolean saveProductsOK = saveCustomerReqProducts(customerRequest.CustomerRequestID);

        if (customerRequest.save() && saveProductsOK)
        {
            // The view row is reloaded by id so the returned model has the view's fields,
            // including the instance id used for attachments.
            VW_CustomerRequest customerRequest2 = new VW_CustomerRequest();
            customerRequest2 = (VW_CustomerRequest) customerRequest2.loadByPrimaryKey2(customerRequest.CustomerRequestID);

            return  new CustomerReqCommentObjectiveModel(customerRequest2);
        }
        else
            return  null;
    }
    private Integer getSelectedDoctor() {
        // Returns the id of the selected doctor entry; the placeholder gives null.
        return spinnerDoctor == null ? null: ((UserObject) spinnerDoctor.getSelectedItem()).id;
    }

    private void deleteOldCustomerRequestProducts(String customerReqID) {
        CustomerRequestProductDAL.deleteByCustomeReqID(customerReqID);
    }

    /**
     * Saves one link per selected product and keeps going after a failure. &= leaves opDone false
     * once any save fails. No selection returns true.
     */
    private boolean saveCustomerReqProducts(String customerReqID) {
        boolean opDone = true;
        if (selectedProducts != null && selectedProducts.size() > 0) {
            for (Product product : selectedProducts) {
                CustomerRequestProduct customerRequestProduct = new CustomerRequestProduct(product.ProductID, customerReqID);
                opDone &= customerRequestProduct.save();
            }
        }

        return opDone;
    }

    private CustomerReqCommentObjectiveModel constructCustomerObjective() {
        CustomerObjective customerObjective;

        // Same load-or-create pattern as requests, without product links or cost.
        if (isEditMode) {
            customerObjective = new CustomerObjective();
            customerObjective = (CustomerObjective) customerObjective.loadByPrimaryKey2(selectedDataForEdit.vw_customerObjective.CustomerObjectiveID);
        }
        else {
            customerObjective = new CustomerObjective();
            customerObjective.DateAdded = new Date();
            customerObjective.FK_AddedByID = SystemUserDAL.getSystemUserID();
            customerObjective.FK_EmployeeID = SystemUserDAL.getEmployeeID();
            customerObjective.CustomerObjectiveID = UUID.randomUUID().toString();
        }

        if (selectedRequestDate != null) customerObjective.DateAdded = selectedRequestDate;
        customerObjective.ObjectiveText = textViewDesc.getText().toString();
        customerObjective.TargetDate = selectedTargetDate;
        customerObjective.FK_TypeID = ((TypeLookup) spinnerType.getSelectedItem()).TypeID;
        // Status is always the Pending code from EmployeeReqStatus, whichever button was pressed.
        customerObjective.Status = PharmaConstants.EmployeeReqStatus.Pending.code;

        if (call != null)
        {
            customerObjective.FK_CallID = call.CallID;
            customerObjective.FK_DoctorID = call.FKDoctorID;
            customerObjective.FK_DoctorClinicID = call.FKDoctorClinic;
            customerObjective.FK_OrganizationID = call.FKOrganizationID;
        }
        else if (FragmentPlace == 2) // Doctor
        {
            customerObjective.FK_DoctorID = Integer.parseInt(genericID);
            customerObjective.FK_DoctorClinicID = doctorClinicID;
        }
        else if (FragmentPlace == 3){ // Organization
            customerObjective.FK_OrganizationID = Integer.parseInt(genericID);
            customerObjective.FK_DoctorID = getSelectedDoctor();
        }


        if (customerObjective.save()){
            VW_CustomerObjective customerObj = new VW_CustomerObjective();
            customerObj = (VW_CustomerObjective) customerObj.loadByPrimaryKey2(customerObjective.CustomerObjectiveID);
            return new CustomerReqCommentObjectiveModel(customerObj);
        }
        else
            return null;
    }

    private CustomerReqCommentObjectiveModel constructCustomerComment()
    {
        CustomerComment customerComment;
        // Same load-or-create pattern; comments carry no target date and no status.
        if (isEditMode) {
            customerComment = new CustomerComment();
            customerComment = (CustomerComment) customerComment.loadByPrimaryKey2(selectedDataForEdit.vw_customerComment.CustomerCommentID);
        }
        else {
            customerComment = new CustomerComment();
            customerComment.CustomerCommentID = UUID.randomUUID().toString();
            customerComment.DateAdded = new Date();
            customerComment.FK_AddedByID = SystemUserDAL.getSystemUserID();
            customerComment.FK_EmployeeID = SystemUserDAL.getEmployeeID();
        }

        if (selectedRequestDate != null) customerComment.DateAdded = selectedRequestDate;
        customerComment.CommentText = textViewDesc.getText().toString();
        customerComment.FK_TypeID = ((TypeLookup) spinnerType.getSelectedItem()).TypeID;
        if (call != null)
        {
            customerComment.FK_CallID = call.CallID;
            customerComment.FK_DoctorID = call.FKDoctorID;
            customerComment.FK_DoctorClinicID = call.FKDoctorClinic;
            customerComment.FK_OrganizationID = call.FKOrganizationID;
        }
        else if (FragmentPlace == 2) // Doctor
        {
            customerComment.FK_DoctorID = Integer.parseInt(genericID);
            customerComment.FK_DoctorClinicID = doctorClinicID;
        }
        else if (FragmentPlace == 3) { // Organization
            customerComment.FK_OrganizationID = Integer.parseInt(genericID);
            customerComment.FK_DoctorID = getSelectedDoctor();
        }

        if (customerComment.save()){
            VW_CustomerComment customerComm = new VW_CustomerComment();
            customerComm = (VW_CustomerComment) customerComm.loadByPrimaryKey2(customerComment.CustomerCommentID);
            return new CustomerReqCommentObjectiveModel(customerComm);
        }
        else
            return null;
    }

    private void initDateButtons(){
      initreqDatePicker();
      initTargetDatePicker();
    }

    private final DatePickerDialog.OnDateSetListener reeqDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int month, int day) {

            // Calendar.getInstance gives the current moment, and set(year, month, day) changes
            // only the date, so the time of day is kept. month is zero-based as DatePicker gives
            // it, so 0 is January.
            Calendar calc = Calendar.getInstance();
            calc.set(year, month, day);
            reqDate.setText(DateUtil.formatUIDate(calc));
            selectedRequestDate = new Date(calc.getTimeInMillis());
        }
    };

    private void initreqDatePicker() {
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // The picker is built once with the date initUI ran on. updateDate before each show resets
        // it to that date rather than the last pick.
        final DatePickerDialog currentDatePicker = new DatePickerDialog(getActivity(), reeqDateSetListener, currentYear, currentMonth, currentDayOfMonth);
        currentDatePicker.updateDate(currentYear, currentMonth, currentDayOfMonth);
        currentDatePicker.setTitle("");
        reqDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard resets the button text to the placeholder string and clears the picked
                // date. Each click registers the same handler again.
                currentDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Discard",(di,which)->{
                    if(which==DialogInterface.BUTTON_NEGATIVE){
                        reqDate.setText(R.string.reqDate);
                        selectedRequestDate=null;
                    }
                });
                currentDatePicker.updateDate(currentYear, currentMonth, currentDayOfMonth);
                currentDatePicker.show();
            }
        });

    }
    private final DatePickerDialog.OnDateSetListener targetDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year,
                              int month, int day) {
            Calendar calc = Calendar.getInstance();
            calc.set(year, month, day);
            targetDelvDate.setText(DateUtil.formatUIDate(calc));
            selectedTargetDate = new Date(calc.getTimeInMillis());
        }
    };

    private void initTargetDatePicker() {

        // Comments have no target date, so the row is hidden and the picker is never wired.
        if (FK_EnttityID.intValue() == 9) { //Comments
            targetDelvRow.setVisibility(View.GONE);
            return;
        } else
            targetDelvRow.setVisibility(View.VISIBLE);

        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        final int currentMonth = calendar.get(Calendar.MONTH);
        final int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog currentDatePicker = new DatePickerDialog(getActivity(), targetDateListener, currentYear, currentMonth, currentDayOfMonth);
        currentDatePicker.updateDate(currentYear, currentMonth, currentDayOfMonth);
        currentDatePicker.setTitle("");
        targetDelvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDatePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Discard",(di,which)->{
                    if(which==DialogInterface.BUTTON_NEGATIVE){
                        targetDelvDate.setText(R.string.targetDelvDate);
                        selectedTargetDate=null;
                    }
                });
                currentDatePicker.updateDate(currentYear, currentMonth, currentDayOfMonth);
                currentDatePicker.show();
            }
        });

    }

    /**
     * The dialog gets half the screen width and three quarters of its height; for example, a 1080
     * by 1920 screen gives a 540 by 1440 window.
     */
    private void initDisplaySize() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setLayout((int) (width * DIALOGWIDTHPERCENTAGE), (int) (height * DIALOGHEIGHTPERCENTAGE));
        }
    }

    @Override
    public void processFilterSelection(SparseBooleanArray selectedSet) {

    }

    @Override
    public void processFilterSelectionEnhanced(SparseBooleanArray selectedSet, String filterTitle) {
        // A null or empty selection clears the products and collapses the tag grid.
        if (selectedSet == null || selectedSet.size() == 0) {
            selectedProducts = null;
            inittages();
        }
        else {
            selectedProducts = new ArrayList<>();
            // Keys are positions in productList, and only entries marked true are kept. For
            // example, {0: true, 3: false, 5: true} selects the items at 0 and 5.
            for (int i = 0; i < selectedSet.size(); i++) {
                if (selectedSet.valueAt(i))
                    selectedProducts.add(productList.get(selectedSet.keyAt(i)));
            }
            inittages();
            printSelectedProducts();

        }

    }

    /**
     * Writes the selection to the log under the tag "test"; it does not change the form.
     */
    private void printSelectedProducts() {
        if (selectedProducts == null || selectedProducts.size() == 0) {
            Log.i("test","no Products");
        }
        else {
            for (Product product : selectedProducts) {
                Log.i("test" , product.ProductName + "  " + product.ProductID);
            }
        }
    }
}
