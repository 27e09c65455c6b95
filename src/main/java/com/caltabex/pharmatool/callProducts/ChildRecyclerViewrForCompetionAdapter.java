package com.caltabex.pharmatool.callProducts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.LoyaltyLevelDAL;
import com.caltabex.pharmatool.DAL.Objects.CallCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.LoyaltyLevel;
import com.caltabex.pharmatool.R;

import java.util.HashMap;
import java.util.List;

/**
 * The competitor list of one product card. Ticking a competitor records it for the visit with the
 * chosen prescription level and comment; unticking removes it. Spinner position 0 is the
 * "Select" placeholder, so position n is loyalty level n - 1 of the DAL list.
 */
public class ChildRecyclerViewrForCompetionAdapter extends RecyclerView.Adapter<ChildRecyclerViewrForCompetionAdapter.CompetitionHolder> {
    private final Context context;
    /**
     * Keyed by the index in competitions; holds the competitors recorded for the visit.
     */
    private HashMap<Integer, CallCompetitionProduct> oldCallCompetitionProduct;
    private final List<CompetitionViewModel> competitions;
    private final int productPosition;
    private final productsEvents hostedFragment;
    private final List<LoyaltyLevel> loyaltyLevels;

    public ChildRecyclerViewrForCompetionAdapter(Context context, HashMap<Integer, CallCompetitionProduct> oldCallCompetitionProduct, List<CompetitionViewModel> competitions, int productPosition, productsEvents hostedFragment) {
        this.context = context;
        this.oldCallCompetitionProduct = oldCallCompetitionProduct != null ? oldCallCompetitionProduct : new HashMap<Integer, CallCompetitionProduct>();
        this.competitions = competitions;
        this.productPosition = productPosition;
        this.hostedFragment = hostedFragment;
        this.loyaltyLevels = LoyaltyLevelDAL.getAllLoyaltyLevels();
        LoyaltyLevel placeholder = new LoyaltyLevel();
        placeholder.LoyaltyLevelName = "Select";
        this.loyaltyLevels.add(0, placeholder);
    }

    public class CompetitionHolder extends RecyclerView.ViewHolder {
        public CheckBox competitionCheckBox;
        public TextView competitionName;
        public Spinner loyaltySpinner;
        public EditText commentEditText;
        /**
         * Set while the views are filled from stored data, so the listeners do not save.
         */
        private boolean binding = false;

        public CompetitionHolder(View itemView) {
            super(itemView);
            competitionCheckBox = itemView.findViewById(R.id.competitionCheckBox);
            competitionName = itemView.findViewById(R.id.competitionName);
            loyaltySpinner = itemView.findViewById(R.id.competitionLoyaltySpinner);
            commentEditText = itemView.findViewById(R.id.competitionComment);

            ArrayAdapter<LoyaltyLevel> spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, loyaltyLevels);
            loyaltySpinner.setAdapter(spinnerAdapter);

            competitionCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (binding || getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (isChecked) {
                        hostedFragment.addCompetition(productPosition, buttonView);
                        save();
                    } else {
                        oldCallCompetitionProduct.remove(getAdapterPosition());
                        hostedFragment.removeCompetition(productPosition, getCompetitionProductId());
                    }
                }
            });

            loyaltySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (binding || getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Choosing a level records the competitor; ticking it saves through its own
                    // listener.
                    if (i > 0 && !competitionCheckBox.isChecked()) {
                        competitionCheckBox.setChecked(true);
                    } else if (competitionCheckBox.isChecked()) {
                        save();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus || binding || getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (!commentEditText.getText().toString().isEmpty() && !competitionCheckBox.isChecked()) {
                        competitionCheckBox.setChecked(true);
                    } else if (competitionCheckBox.isChecked()) {
                        save();
                    }
                }
            });
        }

        private Integer getCompetitionProductId() {
            return competitions.get(getAdapterPosition()).productCompetitionProduct.FKCompetitionProductId;
        }

        private int getSelectedLoyaltyLevelId() {
            int selected = loyaltySpinner.getSelectedItemPosition();
            if (selected <= 0) {
                return -1;
            }
            return loyaltyLevels.get(selected).LoyaltyLevelId;
        }

        private void save() {
            int position = getAdapterPosition();
            String comment = commentEditText.getText().toString();
            int loyaltyLevelId = getSelectedLoyaltyLevelId();
            hostedFragment.saveCompetition(productPosition, comment, loyaltyLevelId, getCompetitionProductId());

            CallCompetitionProduct recorded = new CallCompetitionProduct();
            recorded.FKCompetitionProductId = getCompetitionProductId();
            recorded.Comment = comment;
            recorded.FKLoyaltyLevelId = loyaltyLevelId;
            oldCallCompetitionProduct.put(position, recorded);
        }

        void bind(CompetitionViewModel competition, CallCompetitionProduct recorded) {
            binding = true;
            String name = competition.CompetitionProductName;
            if (competition.CompanyName != null) {
                name = name + " (" + competition.CompanyName + ")";
            }
            competitionName.setText(name);
            competitionCheckBox.setChecked(recorded != null);
            commentEditText.setText(recorded != null ? recorded.Comment : "");
            loyaltySpinner.setSelection(recorded != null ? getLoyaltyPosition(recorded.FKLoyaltyLevelId) : 0);
            binding = false;
        }

        /**
         * Empties the row without touching the stored rows; the host deletes those itself when the
         * product is unchecked.
         */
        public void clearEveryThing() {
            binding = true;
            competitionCheckBox.setChecked(false);
            loyaltySpinner.setSelection(0);
            commentEditText.setText("");
            binding = false;
            oldCallCompetitionProduct.clear();
        }
    }

    private int getLoyaltyPosition(Integer loyaltyLevelId) {
        if (loyaltyLevelId == null) {
            return 0;
        }
        for (int i = 1; i < loyaltyLevels.size(); i++) {
            if (loyaltyLevelId.equals(loyaltyLevels.get(i).LoyaltyLevelId)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public CompetitionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.child_competition_item, parent, false);
        return new CompetitionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CompetitionHolder holder, int position) {
        holder.bind(competitions.get(position), oldCallCompetitionProduct.get(position));
    }

    @Override
    public int getItemCount() {
        return competitions.size();
    }
}
