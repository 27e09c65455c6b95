/*
 * Loads specialities and product-speciality view rows for lists and spinners. The list loaders
 * insert an entry with id -1 standing for "all" at index 0, and the product lookups bind the
 * product id as a query parameter.
 */
package com.caltabex.pharmatool.DAL;

import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Speciality;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_ProductSpeciality;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;

import java.text.MessageFormat;
import java.util.ArrayList;

public class SpecialityDAL {

    public static ArrayList<Speciality> getAllSpecialities() {
        Speciality speciality = new Speciality();
        // Lists only specialities referenced by vw_activeemployeecustomers, sorted by name.
        SmartList<Speciality> sList = speciality.loadByQuery("specialityid  in (select specialityid  from vw_activeemployeecustomers)", null, "SpecialityName");
        sList.add(0, new Speciality() {
            private static final long serialVersionUID = 1331194139647196178L;

            {
                SpecialityID = -1;
                SpecialityName = MyApplication.getInstance().getString(R.string.AllSpecialities);
            }
        });
        return sList;

    }

    /**
     * A null id returns null. Otherwise the Speciality is returned after loadByPrimaryKey, even
     * when no row matched.
     */
    public static Speciality getSpecialityByID(String specialityID) {
        if (specialityID == null) {
            return null;
        }

        Speciality speciality = new Speciality();
        speciality.loadByPrimaryKey(specialityID);
        return speciality;
    }

    public static SmartList<VW_ProductSpeciality> getSpecialityByProductID(Integer productId, Integer doctorID) {
        String orderBy = "";
        if (doctorID != null) {
            // The doctor's own speciality sorts first, because the comparison is 1 for that row
            // and DESC puts it on top; the rest follow by SortOrder. The {0,number,#} pattern
            // prints the id without grouping, e.g. 12345 and not 12,345.
            orderBy = MessageFormat.format("(FK_SpecialityID = (SELECT fk_specialityid FROM doctor WHERE doctorid = {0,number,#})) DESC, ", doctorID);
        }
        orderBy += "SortOrder";
        VW_ProductSpeciality productSpeciality = new VW_ProductSpeciality();
        SmartList<VW_ProductSpeciality> productList = productSpeciality.loadByQuery("FK_ProductID = ?", new Object[]{productId}, orderBy, null);

        return productList;
    }

    public static SmartList<VW_ProductSpeciality> getSpecialityByProductID(Integer productId) {
        String orderBy = "";
        // Without a doctor, rows are ordered by name rather than by SortOrder.
        orderBy += "SpecialityName asc";
        VW_ProductSpeciality productSpeciality = new VW_ProductSpeciality();
        SmartList<VW_ProductSpeciality> productList = productSpeciality.loadByQuery("FK_ProductID = ?", new Object[]{productId}, orderBy, null);

        return productList;
    }

    public static ArrayList<Speciality> getSpecialitySpinner() {
        Speciality speciality = new Speciality();
        // Sorted by code, ignoring case; the extra entry uses the literal "All" for both code and
        // name instead of a string resource.
        SmartList<Speciality> sList = speciality.loadAll(" SpecialityCode  COLLATE NOCASE");
        sList.add(0, new Speciality() {
            private static final long serialVersionUID = -547632176662316347L;

            {
                SpecialityID = -1;
                SpecialityCode = "All";
                SpecialityName = "All";
            }
        });
        return sList;

    }
}
