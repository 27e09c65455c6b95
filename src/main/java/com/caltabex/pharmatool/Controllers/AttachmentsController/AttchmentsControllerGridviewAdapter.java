/*
 * Backs a grid of attachment thumbnails and the flow for adding new ones. When the operation is
 * not 1, a trailing "add" cell is appended to the shared list; tapping it opens a
 * camera-or-gallery chooser that starts an activity for result through the fragment, or else the
 * activity. The host must route matching results (see checkReqCode) to onActivtyRes, which
 * compresses the picked image and inserts it before the add cell. insertAttachments later saves
 * the newly added items, and the delete icon removes an item's stored record and its list entry.
 */
package com.caltabex.pharmatool.Controllers.AttachmentsController;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.caltabex.pharmatool.DAL.Objects.Entity;
import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.business.PharmaConstants;
import com.caltabex.pharmatool.dialogs.SinglePhotoDialog;
import com.caltabex.pharmatool.util.ImageUtil;
import com.caltabex.pharmatool.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class AttchmentsControllerGridviewAdapter extends ArrayAdapter<AttachmentItem> {
    /**
     * Mode values; the constructor tests the literal 1, getView and itemClicked test these
     * constants.
     */
    public static final int READONLYMODE = 1;
    public static final int EDIT_MODE = 2;
    private final Context context;
    /**
     * The caller's list itself is kept here, so the add cell appended by the constructor also
     * appears in the caller's list.
     */
    private ArrayList<AttachmentItem> data = new ArrayList<>();
    private int operation;
    private Integer entityID;
    /**
     * Set just before the camera is launched and read back in onActivtyRes for camera results;
     * gallery results overwrite it with the returned URI.
     */
    private Uri mImageCaptureUri;
    private static final int PICK_FROM_CAMERA_ATTACHMENTS_CONTROLLER = 1222;
    private static final int PICK_FROM_FILE_ATTACHMENTS_CONTROLLER = 2222;
    /**
     * Labels of the chooser; the click handler compares the chosen label against the camera
     * string.
     */
    String[] items;
    private int addIcon = R.drawable.add_attachment;
    private Fragment fragment;
    private Entity entity;
    private Activity activity ;

    public AttchmentsControllerGridviewAdapter(Activity activity, Fragment fragment, Context context, int layoutResourceId, int operation, Integer entityID, ArrayList<AttachmentItem> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.data = data;
        this.operation = operation;
        this.entityID = entityID;
        Bitmap AddPhotoIcon = BitmapFactory.decodeResource(context.getResources(),addIcon);
        this.fragment = fragment;
        this.activity = activity ;
        // Every later step treats the last element as this add cell: getView styles it,
        // onActivtyRes inserts before it, and insertAttachments stops short of it.
        if (operation != 1) {
            // in case of editing or Add mode .. add plus button at the end to add more pics
            data.add(new AttachmentItem(AddPhotoIcon));
        }

        // The entity is loaded only when an id is given, and AddPhoto reads entity.ImageSource
        // without a check, so the add chooser needs a non-null entityID.
        if (entityID != null) {
            this.entity = (Entity) new Entity().loadByPrimaryKey2(entityID);
        }
    }

    @Override
    public int getCount() {
        // Includes the trailing add cell when one was appended.
        return data.size();
    }

    @Override
    public Context getContext() {
        return context;
    }

    public ArrayList<AttachmentItem> getData() {
        return data;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {
        View v = row;
        // Recycled rows are reused, so every property below is set again on each bind to clear the
        // previous item's state.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.thumbnail_attachment_controller, parent, false);
        }
        final ImageView picture = v.findViewById(R.id.attachmentItem);
        TextView name = v.findViewById(R.id.attachmentTitle);
        name.setText(data.get(position).getFileName());
        Bitmap bitmap = data.get(position).getImage();
        picture.setImageBitmap(bitmap);
        ImageView deleteImage = v.findViewById(R.id.delete);
        if (operation == EDIT_MODE) {
            // In edit mode the last position is the add cell: it shows the add icon at 25x25 with
            // no delete icon, while real items get 70x70, so a recycled row never keeps the wrong
            // size.
            if (position == data.size() - 1) {
                picture.setImageResource(R.drawable.add_attachment);
                deleteImage.setVisibility(View.GONE);
                picture.getLayoutParams().height = 25;
                picture.getLayoutParams().width = 25;
            } else {
                picture.getLayoutParams().height = 70;
                picture.getLayoutParams().width = 70;
                deleteImage.setVisibility(View.VISIBLE);
            }
        } else {
            deleteImage.setVisibility(View.GONE);
        }
        picture.setBackgroundResource(R.drawable.image_with_corners);

        // Outline clipping exists from API 21 and trims the image to the rounded background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            picture.setClipToOutline(true);
        }

        // The listener captures the position of this bind; a later bind of the same row replaces
        // it.
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAttachmentItem(position);
            }
        });

        return v;
    }

    /**
     * Looks up the stored record by the item's id and deletes it if one is found; either way the
     * list entry is removed and the grid refreshed.
     */
    private void removeAttachmentItem(int position) {
        AttachmentItem attachmentItem = this.data.get(position);
        EntityAttachment attachment = (EntityAttachment) new EntityAttachment().loadByPrimaryKey2(attachmentItem.id);
        if (attachment != null)
            attachment.DeleteEnhanced();
        this.data.remove(position);
        notifyDataSetChanged();
    }

    public String getString(int resourceID){
        return  context.getResources().getString(resourceID) ;
    }

    /**
     * Options follow entity.ImageSource: null or any unrecognised value gives both camera and
     * gallery, CameraOnly gives camera only, GalleryOnly gives gallery only.
     */
    public void AddPhoto() {

        if (this.entity.ImageSource == null) {
            items = new String[] { getString(R.string.from_camera), getString(R.string.from_sd_card) };
        } else
        {
            if (this.entity.ImageSource.equals( PharmaConstants.CameraOnly)) {
                items = new String[] { getString(R.string.from_camera)  };
            } else if (this.entity.ImageSource.equals( PharmaConstants.GalleryOnly)) {
                items = new String[] { getString(R.string.from_sd_card)   };
            }
            else{
                items = new String[] { getString(R.string.from_camera) , getString(R.string.from_sd_card)};
            }
        }

        final ArrayAdapter<String> strings = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_image);
        builder.setAdapter(strings, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // The label of the chosen entry decides between the camera and the gallery, so a
                // gallery-only chooser opens the gallery.
                if (items[item].equals(getString(R.string.from_camera))) {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The capture file is named from the current time in milliseconds, such as
                    // tmp_avatar_<millis>.jpg, under the external storage root.
                    final File file = new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
                    if (Build.VERSION.SDK_INT < 24) {
                        mImageCaptureUri = Uri.fromFile(file);
                    } else {
                        mImageCaptureUri = FileProvider.getUriForFile(strings.getContext(), "com.caltabex.pharmatool.provider", file);
                    }

                    try {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                        intent.putExtra("return-data", true);
                        // The result goes to whichever component starts the activity, and that
                        // component must forward it to onActivtyRes.
                        if (fragment != null)
                            fragment.startActivityForResult(intent, PICK_FROM_CAMERA_ATTACHMENTS_CONTROLLER);
                        else
                        activity.startActivityForResult(intent, PICK_FROM_CAMERA_ATTACHMENTS_CONTROLLER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialog.cancel();
                } else {
                    Intent intent = new Intent();

                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    if (fragment != null)
                        fragment.startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE_ATTACHMENTS_CONTROLLER);
                    else
                    activity.startActivityForResult(Intent.createChooser(intent, "Complete action using"), PICK_FROM_FILE_ATTACHMENTS_CONTROLLER);
                }
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A gallery result resolves a file path from the returned content URI, falling back to the
     * URI's path; a camera result takes the path of the URI stored when the camera was launched.
     */
    public void onActivtyRes(int requestCode, int resultCode, Intent data) {

        String sourcePath = "";
        if (requestCode == PICK_FROM_FILE_ATTACHMENTS_CONTROLLER) {
            mImageCaptureUri = data.getData();
            sourcePath = ImageUtil.getRealPathFromURI(context, mImageCaptureUri);
            if (sourcePath == null)
                sourcePath = mImageCaptureUri.getPath();
        } else {
            sourcePath = mImageCaptureUri.getPath();
        }

        if (sourcePath == null) {
            Toast.makeText(context, R.string.error_determining_file_location, Toast.LENGTH_LONG).show();
            return;
        }

        // A compression failure is turned into an empty path so that the fallback below runs.
        String destinationPath = "";
        try {
            destinationPath = ImageUtil.compressImage(sourcePath);
        } catch (Exception e) {
            destinationPath = "";
        }

        // Retries with the same file name under the external storage root; for example
        // "/a/b/IMG_1.jpg" becomes "<external root>/IMG_1.jpg". An exception from this second
        // attempt propagates to the caller.
        if (StringUtil.IsNullOrEmpty(destinationPath)) {
            String fileName = sourcePath.substring(sourcePath.lastIndexOf("/") + 1);
            sourcePath = Environment.getExternalStorageDirectory() + "/" + fileName;
            destinationPath = ImageUtil.compressImage(sourcePath);
        }

        if (!StringUtil.IsNullOrEmpty(destinationPath)) {
            AttachmentItem attachmentItem = new AttachmentItem(destinationPath, sourcePath);
            // With two photos and the add cell (size 3), the new item goes to index 2 and the add
            // cell moves to index 3, so it stays last.
            this.data.add(this.data.size() - 1, attachmentItem);//add item before the plus
            notifyDataSetChanged();
        } else {
            Toast.makeText(context, R.string.error_in_attaching_image, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Lets the host tell whether a result belongs to this adapter before forwarding it to
     * onActivtyRes.
     */
    public static boolean checkReqCode(int reqCode) {
        return reqCode == AttchmentsControllerGridviewAdapter.PICK_FROM_CAMERA_ATTACHMENTS_CONTROLLER || reqCode == AttchmentsControllerGridviewAdapter.PICK_FROM_FILE_ATTACHMENTS_CONTROLLER;
    }

    public void insertAttachments(String masterEntityID) {
        // The upper bound leaves out the last element, the add cell in edit mode; items not
        // flagged isAdded are skipped, so only newly attached images are saved.
        for (int i = 0; i < this.data.size() - 1; i++) {
            AttachmentItem item = getItem(i);
            if (item == null || !item.isAdded) continue;
            EntityAttachment entityAttachment = new EntityAttachment(masterEntityID, entityID,item.getFileName(), SystemUserDAL.getSystemUserID(), new Date());
            if(entity != null) {
                // Files go to the entity's attachments folder, or to a generic folder when no
                // entity was loaded.
                item.saveToEntityAttachment(entity.getAttachmentsFolder(), entityAttachment);
            } else {
                item.saveToEntityAttachment("/Uploads/GenericAttachmentsFolder", entityAttachment);
            }
        }
    }

    /**
     * Opens a single-photo dialog for the item at this position.
     */
    public void showAttachmentItem(int position) {
        AttachmentItem att = getItem(position);
        SinglePhotoDialog singlePhotoDialog = new SinglePhotoDialog(activity, att, position, false);
        singlePhotoDialog.show();
    }

    public void itemClicked(int position) {
        Log.i("agsdhas" , "sds");
        // In read-only mode every cell opens a preview; otherwise the last cell opens the chooser
        // and the others open a preview.
        if (operation == AttchmentsControllerGridviewAdapter.READONLYMODE) {
            showAttachmentItem(position);
        } else {
            if (position == data.size() - 1) {
                AddPhoto();
            } else {
                showAttachmentItem(position);
            }
        }
    }
}
