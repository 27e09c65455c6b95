package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

/**
 * Order in which products are detailed per speciality, organization type and rep team.
 */
public class ProductDetailingSequence extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "ProductID")
    public Integer ProductID;
    @DBName(dbname = "FK_SpecialityID")
    public Integer FKSpecialityID;
    @DBName(dbname = "OrganizationTypeID")
    public Integer OrganizationTypeID;
    @DBName(dbname = "FK_RepTeamID")
    public Integer FKRepTeamID;
    @DBName(dbname = "SortOrder")
    public Integer SortOrder;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "ProductDetailingSequence";
    }
}
