package com.caltabex.pharmatool.Controllers.AttachmentsController;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.util.UploadUtil;

import java.io.File;

/**
 * One cell of the attachments grid: a photo the user has just added (isAdded, kept as a local
 * file until saved), a stored EntityAttachment (id), or the "add" button's icon.
 */
public class AttachmentItem {

    /**
     * EntityAttachmentID of a stored attachment; null for new items and the add button.
     */
    public String id;
    public boolean isAdded = false;
    private Bitmap image;
    private String fileName = "";
    private String filePath;

    /**
     * An item showing only an image, such as the add button.
     */
    public AttachmentItem(Bitmap image) {
        this.image = image;
    }

    /**
     * A photo just added by the user: filePath is its compressed copy, which is what gets saved;
     * sourcePath, the picked original, is not needed after that.
     */
    public AttachmentItem(String filePath, String sourcePath) {
        this.filePath = filePath;
        this.fileName = UploadUtil.getFileName(filePath);
        this.isAdded = true;
    }

    /**
     * A stored attachment; its image is read from the downloaded file.
     */
    public AttachmentItem(EntityAttachment attachment) {
        this.id = attachment.EntityAttachmentID;
        this.fileName = attachment.FileName;
        this.image = attachment.PathUrl == null ? null : UploadUtil.getBitmap(attachment.PathUrl);
    }

    public String getFileName() {
        return fileName;
    }

    public Bitmap getImage() {
        if (image == null && filePath != null)
            image = BitmapFactory.decodeFile(filePath);
        return image;
    }

    /**
     * Copies the photo into folder/FK_InstanceID under the uploads folder, stores the attachment
     * row with the file's download URL and queues the file for upload.
     */
    public boolean saveToEntityAttachment(String folder, EntityAttachment entityAttachment) {
        if (filePath == null)
            return false;
        File saved = UploadUtil.saveFileLocallyGeneric(folder, entityAttachment.FK_InstanceID, fileName, new File(filePath));
        if (saved == null)
            return false;
        entityAttachment.PathUrl = UploadUtil.buildDownloadableUrl(UploadUtil.getFileServerPath(saved.getPath()));
        if (!entityAttachment.save())
            return false;
        FileDownloadManagmentDAL.insertUplaodFile(entityAttachment.PathUrl);
        id = entityAttachment.EntityAttachmentID;
        isAdded = false;
        return true;
    }
}
