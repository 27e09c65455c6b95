package com.caltabex.pharmatool.call.details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caltabex.pharmatool.DAL.CallProductDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.CompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.LoyaltyLevel;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallProduct;
import com.caltabex.pharmatool.DAL.ProductDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.fragments.CallActivityFragment;

import java.util.ArrayList;

/**
 * The products page of a finished visit: one read-only list per call of the visit.
 */
public class CallDetailsProductFragment extends CallActivityFragment {

    @Override
    protected void createFragments() {
        createFragments(CallProductsListFragment.class);
    }

    /**
     * The products detailed in one call: prescription level and feedback, the presentations shown
     * (with the seconds spent on CLM slides) and the competitors recorded.
     */
    public static class CallProductsListFragment extends Fragment {

        private static LoyaltyLevel getLoyaltyLevel(Integer loyaltyLevelId) {
            return loyaltyLevelId == null ? null : (LoyaltyLevel) new LoyaltyLevel().loadByPrimaryKey2(loyaltyLevelId);
        }

        private static String describe(Product product, CallProduct callProduct) {
            StringBuilder text = new StringBuilder(product.ProductName);
            LoyaltyLevel level = getLoyaltyLevel(callProduct.FKLoyaltyLevelID);
            if (level != null) {
                text.append(" - ").append(level.LoyaltyLevelName);
            }
            if (callProduct.Feedback != null && !callProduct.Feedback.isEmpty()) {
                text.append("\n").append(callProduct.Feedback);
            }

            SmartList<VW_CallProduct> presentations = CallProductDAL.getAllCallProductsPresentationsByCallProductID(callProduct.CallProductID);
            for (VW_CallProduct presentation : presentations) {
                text.append("\n\u2022 ").append(presentation.PresentationFileName);
                if (presentation.TotalDuration != null) {
                    text.append(" (").append(presentation.TotalDuration).append(" s)");
                }
            }

            SmartList<CallCompetitionProduct> competitors = new CallCompetitionProduct().loadByQuery(
                    "FK_CallProductID = ?", new Object[]{callProduct.CallProductID});
            for (CallCompetitionProduct competitor : competitors) {
                CompetitionProduct competitionProduct = (CompetitionProduct) new CompetitionProduct().loadByPrimaryKey2(competitor.FKCompetitionProductId);
                text.append("\n\u2022 ").append(competitionProduct != null ? competitionProduct.CompetitionProductName : "");
                LoyaltyLevel competitorLevel = getLoyaltyLevel(competitor.FKLoyaltyLevelId);
                if (competitorLevel != null) {
                    text.append(" - ").append(competitorLevel.LoyaltyLevelName);
                }
                if (competitor.Comment != null && !competitor.Comment.isEmpty()) {
                    text.append(": ").append(competitor.Comment);
                }
            }
            return text.toString();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (getView() == null) {
                return;
            }
            Call call = (Call) getArguments().getSerializable("Call");
            ArrayList<String> rows = new ArrayList<>();
            for (Product product : ProductDAL.getProductsOfCall(call)) {
                CallProduct callProduct = CallProductDAL.getCallProduct(call.CallID, product.ProductID);
                if (callProduct != null) {
                    rows.add(describe(product, callProduct));
                }
            }
            ((ListView) getView().findViewById(R.id.lvCallDetailsProducts)).setAdapter(
                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            getView().findViewById(R.id.tvNoCallProducts).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.call_details_products, container, false);
        }
    }
}
