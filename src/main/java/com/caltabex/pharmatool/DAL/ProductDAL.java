/*
 * Queries products: the active catalog, a product's active presentations, a product name, the
 * products recorded on a call, and the ordered detailing list for a call or customer. Detailing
 * lists join Product with ProductDetailingSequence in raw SQL, filtered by doctor speciality,
 * organization type and the rep team from the employee's log for the current period. Raw queries
 * run on DBAdapter.getDatabase, followed by DBAdapter.getInstance().close(). The simpler lookups
 * use the entity loaders. Globals.currentEmployeeId is shared state: when it is empty it is filled
 * from the current system user, so later readers see it set.
 */
package com.caltabex.pharmatool.DAL;

import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.Doctor;
import com.caltabex.pharmatool.DAL.Objects.EmployeeLog;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.DAL.Objects.Product;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.SystemUser;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.util.Globals;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductDAL {

    public static List<Product> getAllProducts() {
        // Active products only, sorted by name; the empty Object array means there are no bound
        // parameters.
        return new Product().loadByQuery("IsActive = 1", new Object[0]," ProductName asc");
    }


    /**
     * Returns every active presentation of the same product, not just the one passed in;
     * presentation must be non-null.
     */
    public static SmartList<ProductPresentation> getAllValidImages(ProductPresentation presentation) {
        return new ProductPresentation().loadByQuery("FK_ProductId = ? AND IsActive = 1", new Object[]{presentation.FKProductID}, null);
    }

    public static void getProductById(Integer productId) {
        if (productId == null)
            return;
        Product product = new Product();
        product.loadByPrimaryKey(productId);
    }

    public static String getProductName(int forProductId) {
        List<Product> result = new Product().loadByQuery("ProductID = ?", new Object[]{forProductId});
        // Assumes the product exists: an empty result makes get(0) throw
        // IndexOutOfBoundsException.
        return ((Product) result.get(0)).ProductName;
    }

    /**
     * Builds the ordered detailing list for a call in three cases: organization with doctor,
     * organization only, or doctor only. With no current period it returns an empty list.
     */
    public static ArrayList<Product> getProductsForCall(Call call) {
        ArrayList<Product> products = new ArrayList<>();
        Period currentPeriod = PeriodDAL.getCurrentPeriod();
        if (currentPeriod == null)
            return products;
        // Fills the shared employee ID when empty, so the log lookup below has a value if the call
        // has no spot employee.
        if (Globals.currentEmployeeId.equals("")) {
            final SystemUser systemUserData = EmployeeDAL.getCurrentUserID();
            if (systemUserData != null) {
                Globals.currentEmployeeId = String.valueOf(systemUserData.FKEmployeeID);
            }
        }
        // Uses the call's spot employee when set, otherwise the current user; first() takes one
        // log for that employee and period.
        EmployeeLog employeeLog = (EmployeeLog) EmployeeLogDAL.getEmployeeLogByEmployeeIDAndPeriod(call.FKSpotEmployeeID != null ? call.FKSpotEmployeeID.toString() : Globals.currentEmployeeId, currentPeriod).first();

        String detQuery = "";
        String repTeamId = null;
        // repTeamId stays null when there is no log or no team, and is concatenated into the SQL
        // as it stands.
        if (employeeLog != null && employeeLog.FKRepTeamID != null) {
            repTeamId = employeeLog.FKRepTeamID.toString();
        }
        if (call.FKOrganizationID != null) {
            // Assumes the organization exists; its type ID selects the organization-specific
            // sequence rows.
            Integer organizationType = OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID).FKOrganizationTypeID;
            Log.i("orgType", organizationType + "");
            if (call.FKDoctorID != null) {
                String sql;
                Doctor doctor = DoctorDAL.getDoctorByID(call.FKDoctorID + "");
                Integer specialityId = doctor.FKSpecialityID;
                // First tries rows keyed by both speciality and organization type. SortOrder 0
                // rows are excluded, higher SortOrder comes first, and ties go by product name.
                sql = " where FK_SpecialityID =" + specialityId + " and  OrganizationTypeID = " + organizationType + " and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc, ProductName";
                String sequenceQuery = "SELECT Product.* from Product inner join  ProductDetailingSequence on Product.ProductID = ProductDetailingSequence.ProductID " + sql;
                SmartList<Product> list = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(sequenceQuery, null), Product.class);
                // The list is built from the cursor before the database is closed; reversing these
                // steps would read from a closed database.
                DBAdapter.getInstance().close();
                if (list.size() != 0) {
                    return list;
                }
                // no sequence for this organization type, fall back to the speciality alone
                detQuery = " where FK_SpecialityID =" + specialityId + " and  OrganizationTypeID is null  and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc, ProductName";
            } else {
                // Organization without doctor: only rows with no speciality for this organization
                // type.
                detQuery = detQuery + " where FK_SpecialityID is null  and  OrganizationTypeID = " + organizationType + " and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc , ProductName ";
            }
        } else {
            // No organization: filters by the doctor's speciality alone, so this branch relies on
            // the call having a doctor.
            Integer specialityId = DoctorDAL.getDoctorByID(call.FKDoctorID + "").FKSpecialityID;
            detQuery = detQuery + " where FK_SpecialityID =" + specialityId + " and  OrganizationTypeID is null   and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc , ProductName";
        }
        // Whichever WHERE/ORDER BY tail was chosen is prefixed with the shared join.
        detQuery = "SELECT Product.* from Product inner join  ProductDetailingSequence on Product.ProductID = ProductDetailingSequence.ProductID " + detQuery;
        Log.i("detQuery", detQuery);
        SmartList<Product> list = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(detQuery, null), Product.class);
        DBAdapter.getInstance().close();
        return list;
    }

    /**
     * Same three-case selection as getProductsForCall, but from explicit IDs; a null employeeId
     * falls back to the current user.
     */
    public static ArrayList<Product> getProductsForCustomer(Integer employeeId, Integer organizationId, Integer doctorId) {
        ArrayList<Product> products = new ArrayList<>();
        Period currentPeriod = PeriodDAL.getCurrentPeriod();
        if (currentPeriod == null)
            return products;
        if (Globals.currentEmployeeId.equals("")) {
            final SystemUser systemUserData = EmployeeDAL.getCurrentUserID();
            if (systemUserData != null) {
                Globals.currentEmployeeId = String.valueOf(systemUserData.FKEmployeeID);
            }
        }
        EmployeeLog employeeLog = (EmployeeLog) EmployeeLogDAL.getEmployeeLogByEmployeeIDAndPeriod(employeeId != null ? employeeId.toString() : Globals.currentEmployeeId, currentPeriod).first();

        String detQuery = "";
        String repTeamId = null;
        if (employeeLog != null && employeeLog.FKRepTeamID != null) {
            repTeamId = employeeLog.FKRepTeamID.toString();
        }
        if (organizationId != null) {
            Integer organizationType = OrganizationDAL.getOrganizationByOrganizationID(organizationId).FKOrganizationTypeID;
            Log.i("orgType", organizationType + "");
            if (doctorId != null) {
                String sql;
                Doctor doctor = DoctorDAL.getDoctorByID(doctorId + "");
                Integer specialityId = doctor.FKSpecialityID;
                sql = " where FK_SpecialityID =" + specialityId + " and  OrganizationTypeID = " + organizationType + " and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc, ProductName";
                String sequenceQuery = "SELECT Product.* from Product inner join  ProductDetailingSequence on Product.ProductID = ProductDetailingSequence.ProductID " + sql;
                SmartList<Product> list = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(sequenceQuery, null), Product.class);
                DBAdapter.getInstance().close();
                if (list.size() != 0) {
                    return list;
                }
                // no sequence for this organization type, fall back to the speciality alone
                detQuery = " where FK_SpecialityID =" + specialityId + " and  OrganizationTypeID is null  and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc, ProductName";
            } else {
                detQuery = detQuery + " where FK_SpecialityID is null  and  OrganizationTypeID = " + organizationType + " and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc , ProductName ";
            }
        } else {
            Integer specialityId = DoctorDAL.getDoctorByID(doctorId + "").FKSpecialityID;
            detQuery = detQuery + " where FK_SpecialityID =" + specialityId + " and  OrganizationTypeID is null   and FK_RepTeamID = " + repTeamId + " and SortOrder != 0 order by SortOrder desc , ProductName";
        }
        detQuery = "SELECT Product.* from Product inner join  ProductDetailingSequence on Product.ProductID = ProductDetailingSequence.ProductID " + detQuery;
        Log.i("detQuery", detQuery);
        SmartList<Product> list = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(detQuery, null), Product.class);
        DBAdapter.getInstance().close();
        return list;
    }

    /**
     * Sets each product's SortOrder from DetailingSequenceDal and removes products where it
     * returns -1. It mutates the given list and returns that same list.
     */
    private static ArrayList<Product> fillSortOrder(ArrayList<Product> products, Integer orgType, Integer specialityId) {
        Iterator iter = products.iterator();
        while (iter.hasNext()) {
            Product product = (Product) iter.next();
            product.SortOrder = DetailingSequenceDal.getSortOrder(orgType, specialityId, product.ProductID);
            if (product.SortOrder == -1) {
                iter.remove();
            }
        }
        return products;
    }

    public static SmartList<Product> getProductsOfCall(Call call) {
        // Correlated EXISTS: a product qualifies if any CallProduct row links its ProductID to
        // this call.
        SmartList<Product> products = new Product().loadByQuery("EXISTS (Select * from CallProduct Where FK_ProductId = ProductID AND FK_CallID = ?)", new Object[]{call.CallID});
        return products;

    }

    /**
     * Returns null for a null call or an unknown doctor, otherwise the doctor's speciality ID.
     */
    private static Integer getSpeciality(Call call) {
        if (call == null)
            return null;
        Doctor doctor = (Doctor) new Doctor().loadByPrimaryKey2(call.FKDoctorID);
        if (doctor != null)
            return doctor.FKSpecialityID;
        return null;
    }

}
