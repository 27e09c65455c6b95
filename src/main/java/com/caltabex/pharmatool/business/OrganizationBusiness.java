package com.caltabex.pharmatool.business;

import com.caltabex.pharmatool.DAL.Objects.Organization;

public class OrganizationBusiness {

    /**
     * Organization types by their OrganizationTypeID and OrganizationTypeCode. Any other type maps
     * to UNKNOWN, which callers show with their default icon.
     */
    public enum OrgTypeEnum {
        HOSPITALS(1, "HOS"), PHARMACIES(2, "PHA"), DISTRIBUTORS(3, "DIS"), CONTRACTORS(4, "CON"), UNKNOWN(-1, "");

        private final int id;
        private final String code;

        OrgTypeEnum(int id, String code) {
            this.id = id;
            this.code = code;
        }

        public static OrgTypeEnum fromInt(Integer typeId) {
            if (typeId == null) return UNKNOWN;
            for (OrgTypeEnum type : values())
                if (type != UNKNOWN && type.id == typeId) return type;
            return UNKNOWN;
        }

        public static OrgTypeEnum orgTypeCodeToEnum(String typeCode) {
            if (typeCode == null) return UNKNOWN;
            for (OrgTypeEnum type : values())
                if (type != UNKNOWN && type.code.equalsIgnoreCase(typeCode.trim())) return type;
            return UNKNOWN;
        }

        public static OrgTypeEnum orgToEnum(Organization organization) {
            return organization == null ? UNKNOWN : fromInt(organization.FKOrganizationTypeID);
        }
    }
}
