/*
 * Binds a list of VW_EmployeeRequest rows to RecyclerView items that show the type, description,
 * added date, an optional target date, status text and icon, and the request's attachments. Each
 * bind reloads the attachment view for the row's request ID and hides the attachment section when
 * it has nothing to show. Cancel taps on the row's container or button call the hoster's
 * onDeleteClick with that row's request, and the container is hidden for requests already
 * cancelled. The list is held by reference, not copied, so the caller must notify the adapter
 * after changing it.
 */
package com.caltabex.pharmatool.EmployeeRequests;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caltabex.pharmatool.DAL.EntityAttachmentDAL;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeRequest;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.util.ArrayList;

public class EmployeeRequestsAdapter extends RecyclerView.Adapter<EmployeeRequestsAdapter.EmployeeReqViewHolder> {
    private Context context;
    /**
     * The same list object the caller passed in; getItemCount and binding read it directly.
     */
    ArrayList<VW_EmployeeRequest> employeeRequests;
    private EmployeeRequestsEventsInterface hoster;

    public EmployeeRequestsAdapter(Context context, EmployeeRequestsEventsInterface hoster, ArrayList<VW_EmployeeRequest> employeeRequests) {
        this.context = context;
        this.hoster = hoster;
        this.employeeRequests = employeeRequests;
    }

    @Override
    public EmployeeReqViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against the parent without attaching applies the item root's layout parameters.
        View view = inflater.inflate(R.layout.recycle_item_employee_req, parent, false);
        EmployeeReqViewHolder holder = new EmployeeReqViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EmployeeReqViewHolder holder, final int position) {

        VW_EmployeeRequest employeeRequest = employeeRequests.get(position);
        holder.type.setText(employeeRequest.TypeName);
        // A recycled holder may carry a previous row's visibility, so both branches set it
        // explicitly.
        if (employeeRequest.TargetDate != null) {
            holder.targetDateContainer.setVisibility(View.VISIBLE);
            holder.delvDate.setText(DateUtil.formatUIDate(employeeRequest.TargetDate));
        } else {
            holder.targetDateContainer.setVisibility(View.GONE);
        }
        // Clears any text a recycled holder showed for an earlier row when DateAdded is null.
        if (employeeRequest.DateAdded != null)
            holder.reqDate.setText(DateUtil.formatUIDate(employeeRequest.DateAdded));
        else
            holder.reqDate.setText("");
        holder.desc.setText(employeeRequest.RequestDescription);
        // Shows the enum constant's name, such as Pending; ApprovalStatus is unboxed here, so it
        // must not be null.
        holder.statusText.setText(PharmaConstants.EmployeeReqStatus.fromCode(employeeRequest.ApprovalStatus.intValue()).name());
        holder.statusImage.setImageResource(getIcon(employeeRequest.ApprovalStatus));
        // Attachment type 1 and entity ID 7, with the request ID as the parent GUID, so each bind
        // reloads that request's attachments.
        holder.initAttachmentsController(1, 7, employeeRequest.EmployeeRequestID);

        // Already-cancelled requests hide the cancel control. Others show it again, because the
        // holder may have been hidden for an earlier row.
        if (employeeRequest.ApprovalStatus.intValue() == PharmaConstants.EmployeeReqStatus.Cancelled.code) {
            holder.cancelContainner.setVisibility(View.GONE);
        } else {
            holder.cancelContainner.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind, so a recycled holder reports the row last bound to
        // it. The container and the button both call onDeleteClick with the request at the bound
        // position.
        holder.cancelContainner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hoster.onDeleteClick(employeeRequests.get(position));
            }
        });

        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hoster.onDeleteClick(employeeRequests.get(position));
            }
        });

    }

    /**
     * Looks up each child view once per inflated item, so binds only set values.
     */
    public class EmployeeReqViewHolder extends RecyclerView.ViewHolder {
        public TextView type;
        public TextView desc;
        public TextView reqDate;
        public TextView delvDate;
        public TextView statusText;
        public TextView attachmentsTitle;
        public TextView noAttachments;
        public LinearLayout cancelContainner, targetDateContainer;
        public ImageButton cancelBtn;
        public ImageView statusImage;
        public AttachmentsControllerView attachmentsControllerView;

        public EmployeeReqViewHolder(View view) {
            super(view);

            type = view.findViewById(R.id.type);
            desc = view.findViewById(R.id.desc);
            reqDate = view.findViewById(R.id.reqDate);
            delvDate = view.findViewById(R.id.delvDate);
            statusText = view.findViewById(R.id.statusText);
            attachmentsTitle = view.findViewById(R.id.attachmentsTitle);
            cancelContainner = view.findViewById(R.id.delete);
            cancelBtn = view.findViewById(R.id.cancelBtn);
            statusImage = view.findViewById(R.id.statusImage);
            attachmentsControllerView = view.findViewById(R.id.attachmentsGridview);
            noAttachments = view.findViewById(R.id.noAttachments);
            targetDateContainer = view.findViewById(R.id.targetDateContainer);

        }

        private void initAttachmentsController(int attachmentsType, Integer parentID, String parentGUID) {
            EntityAttachmentDAL.loadDataAsAttachmentItems(parentGUID);

            // Casts context to Activity, so the adapter must be constructed with an Activity. It
            // passes a null host fragment, unlike the add dialog, which passes itself.
            attachmentsControllerView.initAttachmentsController(attachmentsType, parentID, parentGUID, (Activity) context, null);

            // With no adapter or zero items, the grid, title and no-attachments label are all
            // hidden; otherwise the grid and title show. The no-attachments label stays hidden in
            // both branches.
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
    }

    //-------------------------------------getItemCount
    @Override
    public int getItemCount() {
        return employeeRequests.size();
    }

    /**
     * Static mapping from status code to drawable: Pending, Approved and Rejected get their own
     * icons, and every other status, Cancelled included, falls to the cancelled icon.
     */
    public static int getIcon(Integer statusCode) {
        PharmaConstants.EmployeeReqStatus reqStatus = PharmaConstants.EmployeeReqStatus.fromCode(statusCode);
        switch (reqStatus) {
            case Pending:
                return R.drawable.submitted;
            case Approved:
                return R.drawable.approved;
            case Rejected:
                return R.drawable.rejected;
            default:
                return R.drawable.cancelled;
        }
    }
}
