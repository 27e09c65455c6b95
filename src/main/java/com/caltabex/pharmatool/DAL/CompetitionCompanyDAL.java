package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.PK;

import java.io.Serializable;

public class CompetitionCompanyDAL {

    /**
     * A competitor company, read from the CompetitionCompany table.
     */
    public static class CompetitionCompany extends EntObject implements Serializable {

        private static final long serialVersionUID = 1L;
        @DBName(dbname = "CompanyId")
        @PK
        public Integer CompanyId;
        @DBName(dbname = "CompanyName")
        public String CompanyName;
        @DBName(dbname = "ROW_STATE")
        public Integer ROW_STATE;

        @Override
        public String getTableName() {
            return "CompetitionCompany";
        }
    }

    /**
     * An object is always returned: for a key that matches no row its fields stay null.
     */
    public static CompetitionCompany getCompetitionCompanyById(Integer companyID) {
        CompetitionCompany company = new CompetitionCompany();
        company.loadByPrimaryKey(companyID);
        return company;
    }
}
