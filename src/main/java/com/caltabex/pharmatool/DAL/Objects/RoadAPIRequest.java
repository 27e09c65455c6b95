package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A stored road-snapping answer for a day's path.
 */
public class RoadAPIRequest extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "RoadAPIRequestID")
    @PK
    public String RoadAPIRequestID;
    @DBName(dbname = "APIRequestResponse")
    public String APIRequestResponse;
    @DBName(dbname = "APIRequestDate")
    public Date APIRequestDate;
    @DBName(dbname = "DateAdded")
    public Date DateAdded;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "RoadAPIRequest";
    }
}
