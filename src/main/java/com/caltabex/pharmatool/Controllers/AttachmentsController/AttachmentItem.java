package com.caltabex.pharmatool.Controllers.AttachmentsController;

import android.graphics.Bitmap;

import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.objects.ImageItem;

/**
 * One cell of the attachments grid: a photo the user has just added (isAdded, kept as a local
 * file until saved), a stored EntityAttachment (id), or the "add" button's icon.
 */
public class AttachmentItem extends ImageItem {

    /**
     * EntityAttachmentID of a stored attachment; null for new items and the add button.
     */
    public String id;

    /**
     * An item showing only an image, such as the add button.
     */
    public AttachmentItem(Bitmap image) {
        this.image = image;
    }

    /**
     * A photo just added by the user: filePath is its compressed copy, which is what gets saved.
     */
    public AttachmentItem(String filePath, String sourcePath) {
        super(filePath, sourcePath);
    }

    /**
     * A stored attachment; its image is read from the downloaded file.
     */
    public AttachmentItem(EntityAttachment attachment) {
        super(attachment);
        this.id = attachment.EntityAttachmentID;
    }

    /**
     * Saves the photo as ImageItem does and keeps the stored attachment's id.
     */
    @Override
    public boolean saveToEntityAttachment(String folder, EntityAttachment entityAttachment) {
        if (!super.saveToEntityAttachment(folder, entityAttachment))
            return false;
        id = entityAttachment.EntityAttachmentID;
        return true;
    }
}
