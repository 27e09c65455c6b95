/*
 * Binds a list of customer request, comment or objective records to RecyclerView rows, one row per
 * model. Each row shows the type, product tags, employee, customer or doctor name, costs, dates,
 * description, a status icon, attachments and action buttons. Button clicks are passed with the
 * row's model to the hosting CustomerFieldEventsInterface. Two adapter-wide values, FK_EntityID
 * and FragmentPlace, drive everything. The holder constructor uses them once to set default row
 * visibility, and each bind then overrides those defaults from the row's own data.
 */
package com.caltabex.pharmatool.CustomerRequestCommentObjective;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.Adapters.TagesGridViewAdapter;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.EntityAttachmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CustomerRequestProduct;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.util.ArrayList;

public class CutomerFieldAdapter extends RecyclerView.Adapter<CutomerFieldAdapter.CustomerFieldVH> {

    /**
     * The caller's list is kept by reference. Changes to it show only after the caller notifies
     * this adapter.
     */
    ArrayList<CustomerReqCommentObjectiveModel> dataGeneric;
    private Context context;
    /**
     * Receives every action-button click together with the model of the row that was clicked.
     */
    private CustomerFieldEventsInterface hoster;
    /**
     * Passed to each model getter so the model answers for this kind of entity. The values 8, 9
     * and 10 also change which rows a holder shows and how status icons are chosen.
     */
    private Integer FK_EntityID;
    /**
     * Selects the screen variant. 5 shows the customer name, 3 shows the doctor name in the
     * customer row, and 0 hides the cancel, complete and open buttons.
     */
    private Integer FragmentPlace;

    public CutomerFieldAdapter(Context context, CustomerFieldEventsInterface hoster, ArrayList<CustomerReqCommentObjectiveModel> dataGeneric, Integer FK_EntityID, Integer FragmentPlace) {
        this.context = context;
        this.hoster = hoster;
        this.dataGeneric = dataGeneric;
        this.FK_EntityID = FK_EntityID;
        this.FragmentPlace = FragmentPlace;
    }

    @NonNull
    @Override
    public CustomerFieldVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching applies the item root's layout parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.recycle_item_cutomer_filed, parent, false);
        return new CustomerFieldVH(view);
    }

    @Override
    public void onBindViewHolder(CustomerFieldVH holder, int p) {
        // Every field below is set or hidden on each bind, because the holder may be a recycled
        // one still showing another row's values.
        CustomerReqCommentObjectiveModel data = dataGeneric.get(p);
        holder.type.setText(data.getTypeName(this.FK_EntityID));
        fillProducts(data, holder);
        String _employeename = data.getEmployeeName(this.FK_EntityID);
        // An empty or null name clears the text view, so a recycled holder does not show the
        // previous row's employee.
        if (_employeename != null && !_employeename.isEmpty()) {
            holder.employee.setText(_employeename);
        } else {
            holder.employee.setText("");
        }
        // The customer row starts hidden for every place except 5, and only places 5 and 3 reveal
        // it here. For place 3 it carries the selected doctor's name instead of a customer name.
        if (this.FragmentPlace.intValue() == 5) {
            String _customername = data.getCustomerName(this.FK_EntityID);
            if (_customername != null && !_customername.isEmpty()) {
                holder.customerName.setText(_customername);
                holder.customerRow.setVisibility(View.VISIBLE);
            } else {
                holder.customerRow.setVisibility(View.GONE);
            }
        } else if (this.FragmentPlace.intValue() == 3) {
            String _DoctorName = data.getSelectedDoctorName(this.FK_EntityID);
            if (_DoctorName != null && !_DoctorName.isEmpty()) {
                holder.customerName.setText(_DoctorName);
                holder.customerRow.setVisibility(View.VISIBLE);
            } else {
                holder.customerRow.setVisibility(View.GONE);
            }
        }
        // A non-null cost shows its row even when the holder constructor hid that row for an
        // entity other than 8. Appending "" turns the value into text.
        if (data.getBudgetryCost(this.FK_EntityID) != null) {
            holder.budgetaryCost.setText(data.getBudgetryCost(this.FK_EntityID) + "");
            holder.budgetaryCostRow.setVisibility(View.VISIBLE);
        } else {
            holder.budgetaryCostRow.setVisibility(View.GONE);
        }
        // The checkbox mirrors the stored flag, and the row disappears when the flag is null.
        if (data.getReqBycus(this.FK_EntityID) != null) {
            holder.reqByCusCB.setChecked(data.getReqBycus(this.FK_EntityID));
            holder.reqByCustomerRow.setVisibility(View.VISIBLE);
        } else {
            holder.reqByCustomerRow.setVisibility(View.GONE);
        }

        if (data.getActualCost(this.FK_EntityID) != null) {
            holder.actualCost.setText(data.getActualCost(this.FK_EntityID) + "");
            holder.actualCostRow.setVisibility(View.VISIBLE);
        } else {
            holder.actualCostRow.setVisibility(View.GONE);
        }
        if (this.FragmentPlace.intValue() == 3)
            holder.doctorRow.setVisibility(View.GONE);

        // For entity 9 the constructor hides this row, but a non-null target date reveals it again
        // here.
        if (data.getTargetDate(this.FK_EntityID) != null) {
            holder.delvDate.setText(DateUtil.formatUIDate(data.getTargetDate(this.FK_EntityID)));
            holder.targetDelvRow.setVisibility(View.VISIBLE);
        } else {
            holder.targetDelvRow.setVisibility(View.GONE);
        }
        // A null added date clears the previous text on a recycled holder.
        if (data.getAddedDate(this.FK_EntityID) != null) {
            holder.reqDate.setText(DateUtil.formatUIDate(data.getAddedDate(this.FK_EntityID)));
        } else {
            holder.reqDate.setText("");
        }
        holder.desc.setText(data.getDescription(this.FK_EntityID));
        holder.statusText.setText(data.getStatusAsString(this.FK_EntityID));
        // The status text and icon come from the same status through different paths. See getIcon
        // for how the icon is picked.
        holder.statusImage.setImageResource(getIcon(data.getStatus(this.FK_EntityID), this.FK_EntityID));
        // Loads the attachments for this row's instance with code 1. The attachment views are
        // shown or hidden depending on the result.
        holder.initAttachmentsController(1, this.FK_EntityID, data.getInstanceID(this.FK_EntityID));
        handleActionButtons(data, holder);
    }

    /**
     * Sets each button's visibility and click handler on every bind. The handlers capture this
     * row's model, so a recycled holder reports the row it currently shows and not an earlier one.
     */
    private void handleActionButtons(CustomerReqCommentObjectiveModel data, CustomerFieldVH holder) {
        // Cancel, complete and open need both the model's permission and a FragmentPlace other
        // than 0.
        if (data.isAllowedToBeCancelled(FK_EntityID) && FragmentPlace.intValue() != 0)
            holder.cancel.setVisibility(View.VISIBLE);
        else
            holder.cancel.setVisibility(View.GONE);
        if (data.isAllowedToBeDone(FK_EntityID) && FragmentPlace.intValue() != 0)
            holder.complete.setVisibility(View.VISIBLE);
        else
            holder.complete.setVisibility(View.GONE);

        if (!data.isAllowedToBeDeleted(FK_EntityID) && FragmentPlace.intValue() != 0)
            holder.delete.setVisibility(View.GONE);
        else
            holder.delete.setVisibility(View.VISIBLE);
        // Edit depends only on the model's permission, whatever the FragmentPlace.
        if (data.isAllowedToBeEdited(FK_EntityID))
            holder.edit.setVisibility(View.VISIBLE);
        else
            holder.edit.setVisibility(View.GONE);
        if (data.isAllowedToBeObened(FK_EntityID) && FragmentPlace.intValue() != 0)
            holder.open.setVisibility(View.VISIBLE);
        else
            holder.open.setVisibility(View.GONE);

        holder.complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoster.onCompleteButtonClick(data);
            }
        });
        holder.open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoster.onOpenReqButonClick(data);
            }
        });

        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoster.onEditClick(data);
            }
        });

        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoster.onCancelClick(data);
            }
        });

        // The cancel row container and its inner image button both lead to the same onCancelClick
        // callback.
        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoster.onCancelClick(data);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hoster.onDeleteClick(data);
            }
        });
    }

    /**
     * Shows the request's product names as tags in a grid. The grid's height is set by hand to
     * rows times tag height, so the list around it can size itself.
     */
    private void fillProducts(CustomerReqCommentObjectiveModel data, CustomerFieldVH holder) {
        ArrayList<VW_CustomerRequestProduct> products = data.getReqProducts(this.FK_EntityID);
        if (data.getReqProducts(FK_EntityID) != null) {
            ArrayList<String> prdNames = new ArrayList<>();
            for (VW_CustomerRequestProduct item : products
            ) {
                prdNames.add(item.ProductName);
            }
            // A new tag adapter is built on every bind from the names collected above.
            TagesGridViewAdapter adap = new TagesGridViewAdapter(prdNames, this.context);
            holder.TagesGridView.setAdapter(adap);
            int height = 0;
            // An empty product list collapses the grid to zero height, so it takes up no space.
            if (prdNames.size() == 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.TagesGridView.getLayoutParams();
                params.height = 0;
                holder.TagesGridView.setLayoutParams(params);
            } else {
                if (holder.TagesGridView.getAdapter() != null) {
                    // Builds the first tag view and measures it with unspecified width and height
                    // (0, 0) to get its natural height. Ten pixels are then added as spacing per
                    // row.
                    View listItem = holder.TagesGridView.getAdapter().getView(0, null, holder.TagesGridView);
                    listItem.measure(0, 0);
                    height = listItem.getMeasuredHeight();
                    height += 10;
                }
                // three tags per row
                Double totalHeight = height * Math.ceil(prdNames.size() / 3.0F);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.TagesGridView.getLayoutParams();
                params.height = totalHeight.intValue();
                holder.TagesGridView.setLayoutParams(params);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataGeneric.size();
    }

    /**
     * Static so other code can use it without an adapter. Entity 10 maps objective statuses:
     * Completed gives approved, Open gives submitted, and anything else gives cancelled. Every
     * other entity maps field statuses, and statuses not listed fall back to submitted. fromCode
     * must return a non-null constant, because a switch on null throws NullPointerException.
     */
    public static int getIcon(Integer status, Integer FK_EntityID) {
        if (FK_EntityID == 10) {
            PharmaConstants.CustomerObjectiveStatus oStatus = PharmaConstants.CustomerObjectiveStatus.fromCode(status);
            switch (oStatus) {
                case Completed:
                    return R.drawable.approved;
                case Open:
                    return R.drawable.submitted;
                default:
                    return R.drawable.cancelled;
            }
        } else {
            PharmaConstants.CustomerFieldStatus cStatus = PharmaConstants.CustomerFieldStatus.fromCode(status);
            switch (cStatus) {
                case Approved:
                    return R.drawable.approved;
                case Rejected:
                    return R.drawable.rejected;
                case Draft:
                    return R.drawable.draft;
                case Cancelled:
                    return R.drawable.cancelled;
                default:
                    return R.drawable.submitted;
            }
        }
    }

    /**
     * An inner class, so it reads the adapter's context, FK_EntityID and FragmentPlace. Its
     * constructor runs once per inflated view and sets visibility defaults that depend only on
     * those adapter-wide values.
     */
    public class CustomerFieldVH extends RecyclerView.ViewHolder {
        public TextView type;
        public TextView desc;
        public TextView reqDate;
        public TextView delvDate;
        public TextView statusText;
        public LinearLayout productsRow;
        public LinearLayout targetDelvRow;
        public LinearLayout budgetaryCostRow;
        public TextView budgetaryCost;
        public LinearLayout doctorRow;
        public TextView selectedDoctor;
        public LinearLayout customerRow;
        public TextView customerName;
        public LinearLayout actualCostRow;
        public TextView actualCost;
        public TextView budgetaryCostTV;
        public TextView actualCostTV;
        public CheckBox reqByCusCB;
        public LinearLayout reqByCustomerRow;
        public ImageButton edit;
        public LinearLayout cancel;
        public ImageButton cancelBtn;
        public ImageButton open;
        public ImageButton delete;
        public ImageButton complete;
        public ImageView statusImage;
        public AttachmentsControllerView attachmentsControllerView;
        public TextView noAttachments;
        public TextView attachmentsTitle;
        public TextView employee;
        public GridView TagesGridView;


        public CustomerFieldVH(@NonNull View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.type);
            desc = itemView.findViewById(R.id.desc);
            reqDate = itemView.findViewById(R.id.reqDate);
            delvDate = itemView.findViewById(R.id.delvDate);
            statusText = itemView.findViewById(R.id.statusText);
            targetDelvRow = itemView.findViewById(R.id.targetDelvRow);
            budgetaryCostRow = itemView.findViewById(R.id.budgetaryCostRow);
            budgetaryCost = itemView.findViewById(R.id.budgetaryCost);
            doctorRow = itemView.findViewById(R.id.doctorRow);
            selectedDoctor = itemView.findViewById(R.id.selectedDoctor);
            budgetaryCostTV = itemView.findViewById(R.id.budgetaryCostTV);
            employee = itemView.findViewById(R.id.employee);
            customerRow = itemView.findViewById(R.id.customerRow);
            customerName = itemView.findViewById(R.id.customerName);
            actualCostRow = itemView.findViewById(R.id.actualCostRow);
            actualCost = itemView.findViewById(R.id.actualCost);
            actualCostTV = itemView.findViewById(R.id.actualCostTV);
            reqByCusCB = itemView.findViewById(R.id.reqByCusCB);
            reqByCustomerRow = itemView.findViewById(R.id.reqByCustomerRow);
            attachmentsTitle = itemView.findViewById(R.id.attachmentsTitle);
            edit = itemView.findViewById(R.id.edit);
            cancel = itemView.findViewById(R.id.cancel);
            cancelBtn = itemView.findViewById(R.id.cancelBtn);
            open = itemView.findViewById(R.id.open);
            delete = itemView.findViewById(R.id.delete);
            complete = itemView.findViewById(R.id.complete);
            statusImage = itemView.findViewById(R.id.statusImage);
            attachmentsControllerView = itemView.findViewById(R.id.attachmentsGridview);
            noAttachments = itemView.findViewById(R.id.noAttachments);
            productsRow = itemView.findViewById(R.id.productsRow);
            TagesGridView = itemView.findViewById(R.id.TagesGridView);
            // These defaults are set once here rather than on each bind. Bind later overrides some
            // of them from row data.
            initStatus();
            initBudgetryCost();
            initCustomerRow();
            initactualCost();
            initreqByCustomerCB();
            initDoctorRow();
            inittargetDate();
            initProductsRow();
        }

        /**
         * Entity 9 rows carry no status, so both the icon and its text are hidden.
         */
        private void initStatus() {
            if (FK_EntityID == 9) {
                statusImage.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
            } else {
                statusImage.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
            }
        }

        private void inittargetDate() {
            if (FK_EntityID == 9) {
                targetDelvRow.setVisibility(View.GONE);
            } else {
                targetDelvRow.setVisibility(View.VISIBLE);
            }
        }

        /**
         * For entity 8, the budget label gets the configured currency code in parentheses after
         * the string resource. A null or empty code leaves the label as it is in the layout.
         */
        private void initBudgetryCost() {
            if (FK_EntityID == 8) {
                budgetaryCostRow.setVisibility(View.VISIBLE);
                String currency = ApplicationSettingDAL.getCurrencyCode();
                if (currency != null && !currency.isEmpty()) {
                    String budgetryCost = context.getString(R.string.budgetaryCost);
                    budgetryCost += "(" + currency + ")";
                    budgetaryCostTV.setText(budgetryCost);
                }
            } else {
                budgetaryCostRow.setVisibility(View.GONE);
            }
        }

        /**
         * By default the customer row is visible only for FragmentPlace 5. For place 3, bind can
         * also reveal it to show the doctor's name.
         */
        private void initCustomerRow() {
            if (FragmentPlace.intValue() == 5) {
                customerRow.setVisibility(View.VISIBLE);
            } else {
                customerRow.setVisibility(View.GONE);
            }
        }

        /**
         * Same pattern as the budget row: shown for entity 8, with the currency code appended to
         * the label when one is configured.
         */
        private void initactualCost() {
            if (FK_EntityID == 8) {
                actualCostRow.setVisibility(View.VISIBLE);
                String currency = ApplicationSettingDAL.getCurrencyCode();
                if (currency != null && !currency.isEmpty()) {
                    String actualCosttv = context.getString(R.string.actualCost);
                    actualCosttv += "(" + currency + ")";
                    actualCostTV.setText(actualCosttv);
                }
            } else {
                actualCostRow.setVisibility(View.GONE);
            }
        }

        /**
         * The requested-by-customer row appears by default only for entity 8.
         */
        private void initreqByCustomerCB() {
            if (FK_EntityID == 8) {
                reqByCustomerRow.setVisibility(View.VISIBLE);
            } else {
                reqByCustomerRow.setVisibility(View.GONE);
            }
        }

        /**
         * The doctor row's default: visible only where FragmentPlace is 3.
         */
        private void initDoctorRow() {
            if (FragmentPlace.intValue() == 3) {
                doctorRow.setVisibility(View.VISIBLE);
            } else {
                doctorRow.setVisibility(View.GONE);
            }
        }

        /**
         * Casts the adapter's context to Activity, so the adapter must be built with an Activity
         * context or this throws ClassCastException. With no adapter or no items, the title, the
         * grid and the no-attachments label are all hidden.
         */
        private void initAttachmentsController(int Code, Integer instance, String Fk_InstanceID) {
            EntityAttachmentDAL.loadDataAsAttachmentItems(Fk_InstanceID);
            attachmentsControllerView.initAttachmentsController(Code, instance, Fk_InstanceID, (Activity) context, null);
            if (attachmentsControllerView.getAdapter() == null || attachmentsControllerView.getAdapter().getCount() == 0) {
                attachmentsControllerView.setVisibility(View.GONE);
                noAttachments.setVisibility(View.GONE);
                attachmentsTitle.setVisibility(View.GONE);
            } else {
                attachmentsTitle.setVisibility(View.VISIBLE);
                attachmentsControllerView.setVisibility(View.VISIBLE);
                noAttachments.setVisibility(View.GONE);
            }
        }

        /**
         * Products are shown only for entity 8. equals(8) autoboxes 8, so it behaves like the == 8
         * checks elsewhere for a non-null value.
         */
        public void initProductsRow() {
            if (FK_EntityID.equals(8))
                productsRow.setVisibility(View.VISIBLE);
            else
                productsRow.setVisibility(View.GONE);
        }
    }


}
