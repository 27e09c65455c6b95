/*
 * Lets the user set a loyalty level and feedback text for one product within a call, stored on the
 * CallProduct record for that call and product. onCreateView reads the arguments;
 * onActivityCreated makes sure the record exists, then fills the spinner and the text field, and
 * both save through saveFeedback when they change. onPause copies the typed text onto the record
 * and onResume puts it back into the view.
 */
package com.caltabex.pharmatool.products.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.LoyaltyLevelDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.LoyaltyLevel;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.CallActivity;

import java.util.List;

public class SingleProductFeedbackFragment extends Fragment {

    private Product product;
    private CallProduct callProduct;
    private Call call;
    private Context context;
    private Spinner spinner;
    private TextView feedbackTV;

    private void initFeedbackEditText() {
        if (getView() == null) {
            return;
        }
        feedbackTV = getView().findViewById(R.id.commentsEditText);
        // Every focus change, gained or lost, saves with no call filter and no toast.
        feedbackTV.setOnFocusChangeListener((v, hasFocus) -> saveFeedback("", false));
        feedbackTV.setText(callProduct.Feedback);
    }

    private void initSpinner() {

        if (getView() == null) {
            return;
        }

        // The "Select" placeholder at position 0 means spinner position i stands for level i - 1;
        // ArrayAdapter shows each level through its toString.
        List<LoyaltyLevel> presLoyaltyLevels = LoyaltyLevelDAL.getAllLoyaltyLevels();
        LoyaltyLevel defaultEligableVisitReason = new LoyaltyLevel();
        defaultEligableVisitReason.LoyaltyLevelName = "Select";
        presLoyaltyLevels.add(0, defaultEligableVisitReason);

        ArrayAdapter<LoyaltyLevel> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, presLoyaltyLevels);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner = getView().findViewById(R.id.productsLoyaltySpinner);
        spinner.setAdapter(arrayAdapter);

        // Preselects the stored level before the listener is attached.
        setSpinner();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                saveFeedback("", false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initUI() {
        // Needs the "Call" argument, since the record is looked up by call id.
        if (callProduct == null)
            callProduct = CallProductDAL.getOrCreateCallProduct(call.CallID, product.ProductID);
        initSpinner();
        initFeedbackEditText();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.product_feedback_fragment, container, false);
        setHasOptionsMenu(true);
        context = getActivity();
        product = (Product) getArguments().getSerializable("Product");
        call = (Call) getArguments().getSerializable("Call");
        return view;
    }

    /**
     * An empty pupUPSelectedItemIndex or one equal to this call's id saves; any other value
     * returns true without saving. Returns false when the placeholder is selected, with a toast if
     * showMsgOnError, or when the level id is null; otherwise returns the result of save().
     */
    public boolean saveFeedback(String pupUPSelectedItemIndex, boolean showMsgOnError) {

        if(pupUPSelectedItemIndex.isEmpty() || pupUPSelectedItemIndex.equals(call.CallID)) {
            LoyaltyLevel loyaltyLevel = (LoyaltyLevel) spinner.getSelectedItem();
            CallActivity activity = (CallActivity) getActivity();

            // The placeholder is recognized by its name, not by its position.
            if (!loyaltyLevel.LoyaltyLevelName.equals("Select")) {

                if (callProduct == null)
                    callProduct = CallProductDAL.getOrCreateCallProduct(call.CallID, product.ProductID);

                callProduct.FKLoyaltyLevelID = loyaltyLevel.LoyaltyLevelId;
                callProduct.Feedback = feedbackTV.getText().toString();

                if (feedbackTV.getText().toString().isEmpty())
                    callProduct.Feedback = "";
                if (callProduct.FKLoyaltyLevelID == null)
                    return false;
                return callProduct.save();

            } else {
                if (showMsgOnError)
                    activity.showToast(product.ProductName + " is missing feedback");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // Keeps the typed text so onResume restores it instead of the older value.
        if (feedbackTV != null && callProduct != null)
            callProduct.Feedback = feedbackTV.getText().toString();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any exception while restoring the spinner and text is swallowed, so resuming goes on.
        try {
            setSpinner();
            feedbackTV.setText(callProduct.Feedback);
        } catch (Exception ex) {

        }
    }

    /**
     * Selects i + 1 to skip the placeholder. Example: a match at index 2 selects position 3; with
     * no match the selection stays as it was.
     */
    private void setSpinner() {
        List<LoyaltyLevel> allLoyaltyLevels = LoyaltyLevelDAL.getAllLoyaltyLevels();

        for (int i = 0; i < allLoyaltyLevels.size(); i++) {
            LoyaltyLevel loyaltyLevel = allLoyaltyLevels.get(i);
            if (loyaltyLevel != null && loyaltyLevel.LoyaltyLevelId != null) {
                if (loyaltyLevel.LoyaltyLevelId.equals(callProduct.FKLoyaltyLevelID)) {
                    spinner.setSelection(i + 1);
                    break;
                }
            }
        }
    }

}
