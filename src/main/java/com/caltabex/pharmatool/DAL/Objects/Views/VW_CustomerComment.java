package com.caltabex.pharmatool.DAL.Objects.Views;

import com.caltabex.pharmatool.DAL.Objects.CustomerComment;
import com.caltabex.pharmatool.DAL.Objects.DBName;

import java.io.Serializable;

/**
 * A customer comment with its type name, read from the VW_CustomerComment view.
 */
public class VW_CustomerComment extends CustomerComment implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "TypeName")
    public String TypeName;

    // Deletes the stored comment.
    public void delete() {
        CustomerComment comment = new CustomerComment().loadByPrimaryKey2(CustomerCommentID);
        if (comment != null)
            comment.Delete();
    }

    @Override
    public String getTableName() {
        return "VW_CustomerComment";
    }
}
