package com.caltabex.pharmatool.objects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;
import com.caltabex.pharmatool.DAL.Objects.Expense;
import com.caltabex.pharmatool.DAL.Objects.ExpenseAttachment;
import com.caltabex.pharmatool.util.UploadUtil;

import java.io.File;
import java.util.Date;
import java.util.UUID;

/**
 * One photo of an expense or NFA photo grid: either a photo the user just took or picked
 * (isAdded, kept as a local compressed file until saved) or a stored attachment.
 */
public class ImageItem {

    /**
     * True for a new photo that still has to be saved as an attachment.
     */
    public boolean isAdded = false;
    protected Bitmap image;
    protected String fileName = "";
    private String filePath;
    private String sourcePath;

    protected ImageItem() {
    }

    /**
     * A stored attachment; its image is read from the downloaded file.
     */
    protected ImageItem(EntityAttachment attachment) {
        fileName = attachment.FileName;
        image = attachment.PathUrl == null ? null : UploadUtil.getBitmap(attachment.PathUrl);
    }

    /**
     * A photo just taken or picked: filePath is its compressed copy, sourcePath the original.
     */
    public ImageItem(String filePath, String sourcePath) {
        this.filePath = filePath;
        this.sourcePath = sourcePath;
        this.fileName = UploadUtil.getFileName(filePath);
        this.isAdded = true;
    }

    public static ImageItem fromExpenseAttachmentToImageItem(Activity activity, ExpenseAttachment attachment) {
        ImageItem item = new ImageItem();
        item.fileName = attachment.FileName;
        item.image = attachment.PathUrl == null ? null : UploadUtil.getBitmap(attachment.PathUrl);
        return item;
    }

    public static ImageItem EntityAttachmentToImageItem(EntityAttachment attachment) {
        return new ImageItem(attachment);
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
     * Copies the photo into Uploads/Expenses/ExpenseID, stores an ExpenseAttachment row with the
     * file's download URL and queues the file for upload.
     */
    public boolean saveToExpenseAttachment(Expense expense) {
        if (filePath == null || expense == null || expense.ExpenseID == null)
            return false;
        String expenseID = expense.ExpenseID.toString();
        File saved = UploadUtil.saveExpensesFileLocally(expenseID, fileName, new File(filePath));
        if (saved == null)
            return false;
        ExpenseAttachment attachment = new ExpenseAttachment();
        attachment.ExpenseAttachmentID = UUID.randomUUID().toString();
        attachment.FKExpenseID = expenseID;
        attachment.FileName = fileName;
        attachment.PathUrl = UploadUtil.buildDownloadableUrl(UploadUtil.getFileServerPath(saved.getPath()));
        attachment.DateAdded = new Date();
        if (!attachment.save())
            return false;
        FileDownloadManagmentDAL.insertUplaodFile(attachment.PathUrl);
        isAdded = false;
        return true;
    }

    /**
     * Copies the photo into folder/FK_InstanceID under the uploads folder, stores the attachment
     * row with the file's download URL and queues the file for upload.
     */
    public boolean saveToEntityAttachment(String folder, EntityAttachment entityAttachment) {
        if (filePath == null || entityAttachment == null)
            return false;
        File saved = UploadUtil.saveFileLocallyGeneric(folder, entityAttachment.FK_InstanceID, fileName, new File(filePath));
        if (saved == null)
            return false;
        entityAttachment.PathUrl = UploadUtil.buildDownloadableUrl(UploadUtil.getFileServerPath(saved.getPath()));
        if (!entityAttachment.save())
            return false;
        FileDownloadManagmentDAL.insertUplaodFile(entityAttachment.PathUrl);
        isAdded = false;
        return true;
    }
}
