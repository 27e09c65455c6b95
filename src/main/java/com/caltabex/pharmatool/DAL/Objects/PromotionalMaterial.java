package com.caltabex.pharmatool.DAL.Objects;

import java.io.Serializable;

public class PromotionalMaterial extends EntObject implements Serializable {

    private static final long serialVersionUID = 1L;
    @DBName(dbname = "PromotionalMaterialID")
    @PK
    public Integer PromotionalMaterialID;
    @DBName(dbname = "PromotionName")
    public String PromotionName;
    @DBName(dbname = "ROW_STATE")
    public Integer ROW_STATE;

    @Override
    public String getTableName() {
        return "PromotionalMaterial";
    }
}
