package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.Controllers.AttachmentsController.AttachmentItem;
import com.caltabex.pharmatool.DAL.Objects.EntityAttachment;

import java.util.ArrayList;
import java.util.List;

public class EntityAttachmentDAL {

    /**
     * The attachments of one record (its FK_InstanceID), oldest first.
     */
    public static ArrayList<EntityAttachment> getAttachmentsByEntityID(String instanceID) {
        return new EntityAttachment().loadByQuery("FK_InstanceID = ?", new Object[]{instanceID}, "DateAdded");
    }

    /**
     * The record's attachments as grid items of the attachments controller.
     */
    public static ArrayList<AttachmentItem> loadDataAsAttachmentItems(String instanceID) {
        ArrayList<AttachmentItem> items = new ArrayList<>();
        for (EntityAttachment attachment : getAttachmentsByEntityID(instanceID))
            items.add(new AttachmentItem(attachment));
        return items;
    }

    /**
     * Download URLs of every stored attachment, for the file download step of the sync.
     */
    public static List<String> getEntityAttachmentURLs() {
        List<String> urls = new ArrayList<>();
        for (EntityAttachment attachment : new EntityAttachment().<EntityAttachment>loadByQuery("PathUrl IS NOT NULL"))
            urls.add(attachment.PathUrl);
        return urls;
    }
}
