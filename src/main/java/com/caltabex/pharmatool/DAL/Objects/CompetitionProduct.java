package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class CompetitionProduct extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "CompetitionProductId")
    @PK
    public Integer CompetitionProductId;
    @DBName(dbname = "CompetitionProductName")
    public String CompetitionProductName;
    @DBName(dbname = "FK_CompanyId")
    public Integer FKCompanyId;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "CompetitionProduct";
    }
}
