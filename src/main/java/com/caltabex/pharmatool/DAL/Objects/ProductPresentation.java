package com.caltabex.pharmatool.DAL.Objects;

import com.caltabex.pharmatool.util.UploadUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * A presentation file (or CLM package) of a product.
 */
public class ProductPresentation extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ProductPresentationID")
    @PK
    public Integer ProductPresentationID;
    @DBName(dbname = "FK_ProductID")
    public Integer FKProductID;
    @DBName(dbname = "IsCLM")
    public Boolean IsCLM;
    @DBName(dbname = "IsActive")
    public Boolean IsActive;
    @DBName(dbname = "CLMStartingSlideName")
    public String CLMStartingSlideName;
    @DBName(dbname = "PathUrl")
    public String PathUrl;
    @DBName(dbname = "PresentationFileName")
    public String PresentationFileName;
    @DBName(dbname = "PresentationContentType")
    public String PresentationContentType;
    @DBName(dbname = "PresentationType")
    public String PresentationType;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /**
     * The file extension in lower case, without the dot: the content type when set, otherwise
     * the end of the file name. Empty when neither gives one.
     */
    public String getExtension() {
        String ext = PresentationContentType;
        if (ext == null || ext.trim().isEmpty()) {
            String name = PresentationFileName != null ? PresentationFileName : PathUrl;
            int dot = name == null ? -1 : name.lastIndexOf('.');
            ext = dot < 0 ? "" : name.substring(dot + 1);
        }
        ext = ext.trim().toLowerCase();
        return ext.startsWith(".") ? ext.substring(1) : ext;
    }

    public boolean IsValidImage() {
        return IMAGE_EXTENSIONS.contains(getExtension());
    }

    // The downloaded local copy of the presentation.
    public File getFile() {
        return new File(UploadUtil.getFileLocalPath(PathUrl));
    }

    @Override
    public String getTableName() {
        return "ProductPresentation";
    }
}
