/*
 * Detail dialog for an already submitted leave or non-field activity request, built on
 * AddEditNFADialog. initDialog inflates the layout, fills the date, shift, type, status and
 * description fields through initForm, sets up the attachments view for the request, and then the
 * action buttons. Whether Back can dismiss the dialog depends on the request status, and every
 * dismissal makes the owning fragment refresh its list. getImageStatus and getStatus turn the
 * numeric status (0 draft, 1 submitted, 2 approved, 3 rejected, 4 cancelled) into an icon and a
 * label.
 */
package com.caltabex.pharmatool.dialogActivities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import com.caltabex.pharmatool.Adapters.GridViewAdapter;
import com.caltabex.pharmatool.DAL.EntityAttachmentDAL;
import com.caltabex.pharmatool.DAL.LeaveTypeDAL;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLeave;
import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.account.fragments.NonFieldFragment;
import com.caltabex.pharmatool.objects.ImageItem;
import com.caltabex.pharmatool.util.ControlUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.imageviewer.ImageViewerDialog;
import com.caltabex.pharmatool.views.AttachmentsControllerView;

import java.util.ArrayList;

public class EditSubmittedNFADialog extends AddEditNFADialog {
    /**
     * Set up in initAttachmentsController; holds the grid of attachments for this request.
     */
    private AttachmentsControllerView attachmentsControllerView;

    /**
     * The activity is kept in myAccActivity so the attachments controller and the image viewer can
     * use it.
     */
    public EditSubmittedNFADialog(NonFieldFragment _nonFieldFragment,EmployeeLeave _employeeLeave, boolean isNfaType, Activity myaccActivity) {
        super(_nonFieldFragment, _employeeLeave,isNfaType);
        this.myAccActivity = myaccActivity;
    }

    @Override
    public void initDialog() {
        // The title reads Leave Details for leave requests and Activity Details for activity
        // requests.
        int stringResourceId = isLeaveTypeNfa ? R.string.LeaveDeatils : R.string.ActivityDetails;

        if(employeeLeave != null  && (employeeLeave.Status==2||employeeLeave.Status==4||employeeLeave.Status==3))

            stringResourceId = isLeaveTypeNfa ? R.string.LeaveDeatils : R.string.ActivityDetails;
        // Must run before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.edit_submitted_leave_request);

        // The type label switches between leave type and activity type to match the kind of
        // request.
        if (isLeaveTypeNfa) {
            ((TextView) findViewById(R.id.NFaTypeName)).setText(R.string.LeaveType);
        } else {
            ((TextView) findViewById(R.id.NFaTypeName)).setText(R.string.ActivityType);
        }

        ((TextView) findViewById(R.id.nfa_dialog_title_pendding)).setText( nfaFragment.getMyaccountAcctivity().getResources().getString(stringResourceId));

        setDialogLayoutAndSize( nfaFragment.getMyaccountAcctivity().getResources().getString(stringResourceId));

        // initForm and the steps after it read employeeLeave fields directly, so employeeLeave
        // must be non-null by this point.
        initForm();


        // Attachments are bound with entity type 1, attachment type 4 for leaves or 5 for
        // activities, and the request id as the entity key.
        if (isLeaveTypeNfa) {
            initAttachmentsController(1, 4, employeeLeave.EmployeeLeaveID);
        } else {
            initAttachmentsController(1, 5, employeeLeave.EmployeeLeaveID);
        }

        TableRow tableRowAttachmentPhotoGridView = (TableRow) findViewById(R.id.tableRowAttachmentPhotoGridView);

        initActionButtons(employeeLeave);
        // Back can dismiss only a submitted request (status 1); draft, approved, rejected and
        // cancelled ones need a button to close, and a touch outside never closes the dialog.
        if (employeeLeave.Status == 1)
            this.setCancelable(true);
        else
            this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal, whatever closed the dialog, so the fragment's list is
                // reloaded each time.
                nfaFragment.refreshList();
            }
        });
    }
    /**
     * Builds a photo grid from the request's attachments: one ImageItem per attachment for the
     * grid, plus a bitmap list in the same order, so a tapped grid position opens the viewer at
     * the matching bitmap. Each attachment is converted twice, once in each loop.
     */
    private void initGridView(Context context, EmployeeLeave employeeLeave) {
        GridView gridView = (GridView)findViewById(R.id.AttachmentPhotoGridView);
        final ArrayList<ImageItem> gridArray = new ArrayList<ImageItem>();
        final ArrayList<Bitmap> vImagesUrlsList = new ArrayList<>();
        Bitmap vImageBitmab;

        ArrayList<EntityAttachment> attachmentsArrayList = EntityAttachmentDAL.getAttachmentsByEntityID(employeeLeave.EmployeeLeaveID);

        for (int i = 0; i < attachmentsArrayList.size(); i++) {
            gridArray.add(ImageItem.EntityAttachmentToImageItem(attachmentsArrayList.get(i)));
        }

        for (int i = 0; i < attachmentsArrayList.size(); i++) {
            vImageBitmab = ImageItem.EntityAttachmentToImageItem(attachmentsArrayList.get(i)).getImage();
            vImagesUrlsList.add(vImageBitmab);
        }


        GridViewAdapter customGridAdapter = new GridViewAdapter(context,
                android.R.layout.simple_gallery_item, gridArray);

        gridView.setAdapter(customGridAdapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            ImageItem item = (ImageItem) parent.getItemAtPosition(position);
            new ImageViewerDialog(myAccActivity, position, vImagesUrlsList).show();
        });

        TableRow tableRow = (TableRow) findViewById(R.id.tableRowAttachmentPhotoGridView);
        // With no attachments the whole photo row is hidden rather than shown empty.
        if(attachmentsArrayList.size() == 0)
            tableRow.setVisibility(View.GONE);
    }

    private void initAttachmentsController(int entityTypeID,Integer entityAttachmentTypeID, String  entityID)
    {
        EntityAttachmentDAL.loadDataAsAttachmentItems(entityID);


        attachmentsControllerView = (AttachmentsControllerView) findViewById(R.id.attachmentsGridview);
        attachmentsControllerView.initAttachmentsController(entityTypeID,entityAttachmentTypeID,entityID, myAccActivity,nfaFragment);
        // The controller view is shown only when its adapter exists and holds at least one item;
        // otherwise the no-attachments label takes its place.
        if (attachmentsControllerView.getAdapter() != null && attachmentsControllerView.getAdapter().getCount() != 0) {
            attachmentsControllerView.setVisibility(View.VISIBLE);
            findViewById(R.id.noAttachments).setVisibility(android.view.View.GONE);
        } else {
            attachmentsControllerView.setVisibility(android.view.View.GONE);
            findViewById(R.id.noAttachments).setVisibility(android.view.View.VISIBLE);
        }
    }
    @Override
    public Drawable getImageStatus(EmployeeLeave employeeLeave) {
        // The draft icon is the fallback, so a status outside 0-4 shows as draft.
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.draft);

        switch (employeeLeave.Status) {
            case 0:
                drawable = getContext().getResources().getDrawable(R.drawable.draft);
                break;
            case 1:
                drawable = getContext().getResources().getDrawable(R.drawable.pending);
                break;
            case 2:
                drawable = getContext().getResources().getDrawable(R.drawable.approved_icon);
                break;
            case 3:
                drawable = getContext().getResources().getDrawable(R.drawable.rejected_icon);
                break;
            case 4:
                drawable = getContext().getResources().getDrawable(R.drawable.cancelled);
                break;
            default:
        }
        return drawable;
    }

    public String getStatus(EmployeeLeave employeeLeave) {
        // The cancelled label is the fallback, so a status outside 0-4 reads as cancelled, unlike
        // the draft fallback for the icon.
        String status = getContext().getResources().getString(R.string.cancelled);
        switch (employeeLeave.Status) {
            case 0:
                status = getContext().getResources().getString(R.string.draft);
                break;
            case 1:
                status = getContext().getResources().getString(R.string.submitted);
                break;
            case 2:
                status = getContext().getResources().getString(R.string.approved);
                break;
            case 3:
                status = getContext().getResources().getString(R.string.rejected);
                break;
            case 4:
                status = getContext().getResources().getString(R.string.cancelled);
                break;
            default:
        }

        return status;
    }
    /**
     * The start and end shifts and the leave type lookup are dereferenced directly, so each must
     * resolve to an object for the form to fill.
     */
    private void initForm() {
        ControlUtil.setControlValue(this, R.id.tvStartDate, DateUtil.formatUIDate(employeeLeave.StartDate));
        ControlUtil.setControlValue(this, R.id.tvEndDate, DateUtil.formatUIDate(employeeLeave.EndDate));
        ControlUtil.setControlValue(this, R.id.tvStartShift, employeeLeave.getStartShift().ShiftName);
        ControlUtil.setControlValue(this, R.id.tvEndShift, employeeLeave.getEndShift().ShiftName);
        ControlUtil.setControlValue(this, R.id.tvLeaveType, LeaveTypeDAL.getLeaveTypeByID(employeeLeave.FKLeaveType).LeaveTypeName);
        // The status image comes from getImageStatus, so it follows the same status-to-icon
        // mapping.
        ControlUtil.setControlValue(this, R.id.status_imag_leave, getImageStatus(employeeLeave));
        ControlUtil.setControlValue(this, R.id.tvDesc, employeeLeave.LeaveDescription);
    }


}
