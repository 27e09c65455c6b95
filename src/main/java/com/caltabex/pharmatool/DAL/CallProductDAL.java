/*
 * Reads and writes the per-product records of a call: the product rows themselves, their feedback
 * and loyalty level, the presentations and slides shown, and the competition products attached to
 * them. Each list query builds a SQLite join with SQLiteQueryBuilder and appends its WHERE clauses
 * one after another. It runs the built text through DBAdapter.getDatabase().rawQuery, maps the
 * cursor into VW_CallProduct rows with EntObject.cursorToList, and only then closes the adapter.
 * The single-record and delete methods go through the entity objects' loadByQuery, countByQuery,
 * save and deleteByQuery instead. markPresentation chains the get-or-create helpers so that a call
 * product row exists before a presentation row refers to it.
 */
package com.caltabex.pharmatool.DAL;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.CallCompetitionProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProduct;
import com.caltabex.pharmatool.DAL.Objects.CallProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.ProductPresentation;
import com.caltabex.pharmatool.DAL.Objects.SmartList;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallProduct;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.Query;

import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds only static methods and keeps no state of its own, so every call reaches the database
 * through DBAdapter or the entity objects.
 */
public class CallProductDAL {

    /**
     * Returns one row per CallProduct of the given call, joined to its call, employee and
     * location, ordered by call date. ProductIDs must not be null. An empty list adds no product
     * filter, so all products of the call are returned.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsByCallID(List<Integer> ProductIDs, String CallID) {
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        // The INNER JOINs drop call products whose product, call or employee row is missing. The
        // LEFT JOINs keep a call that has only a clinic or only an organization.
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");
        // sqlEscapeString wraps the id in single quotes and doubles any quote inside it, so the
        // value is compared as a SQL string literal.
        query.appendWhere(MessageFormat.format("Call.CallID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(CallID))));
        // appendWhere concatenates onto the same clause, which is why the extra condition starts
        // with " AND".
        if (ProductIDs.size() > 0) {
            // TextUtils.join writes the integers comma-separated, so [3, 7] becomes
            // "Product.ProductID in (3,7)".
            query.appendWhere(MessageFormat.format(" AND Product.ProductID in ({0})",
                    TextUtils.join(",", ProductIDs)));
        }
        // Location takes the clinic address when the call has a clinic and falls back to the
        // organization name. RecType is '1' for a call without an organization and '2' for one
        // with an organization.
        String querystr = query.buildQuery(
                new String[]{"CallProduct.*", "Call.CallDate AS CallDate",
                        "Employee.EmployeeName AS EmployeeName",
                        "Coalesce(DoctorClinic.Address, Organization.OrganizationName) AS Location",
                        "Case when Call.FK_OrganizationID IS NULL Then '1' else '2' END AS RecType"},
                null,
                null,
                null,
                "CallDate",
                null);
        // The cursor is turned into the list before the adapter is closed, so the returned objects
        // do not depend on the open database.
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);

        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Like getAllCallProductsByCallID, but also pulls in each call product's presentation, slide
     * and competition-product columns, ordered by DetailingDate. With "CallProduct.*" and the
     * joined tables' "*" columns selected, a column name that appears in more than one table is
     * present several times in the result.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsAndPresentationsAndCompetionProductsByCallID(List<Integer> ProductIDs, String CallID) {
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID "
                + "LEFT JOIN CallProductPresentation ON "
                + " CallProduct.CallProductID = CallProductPresentation.FK_CallProductID "
                + "Left JOIN ProductPresentation ON CallProductPresentation.FK_ProductPresentationID  = ProductPresentation.ProductPresentationID "
                + "LEFT JOIN CallCLMSlide ON "
                + " CallProductPresentation.CallProductPresentationId = CallCLMSlide.FK_CallProductPresentationId "
                + "LEFT JOIN CallCompetitionProduct ON CallCompetitionProduct.FK_CallProductID = CallProduct.CallProductID "
                + "LEFT JOIN CompetitionProduct ON CallCompetitionProduct.FK_CompetitionProductId = CompetitionProduct.CompetitionProductId "
                + "LEFT JOIN CompetitionCompany ON CompetitionProduct.FK_CompanyId = CompetitionCompany.CompanyId "
                + "LEFT JOIN LoyaltyLevel ON CallCompetitionProduct.FK_LoyaltyLevelId = LoyaltyLevel.LoyaltyLevelId");

        // Same call filter as the simpler query. The product filter below is again skipped for an
        // empty list.
        query.appendWhere(MessageFormat.format("Call.CallID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(CallID))));
        if (ProductIDs.size() > 0) {
            query.appendWhere(MessageFormat.format(" AND Product.ProductID in ({0})",
                    TextUtils.join(",", ProductIDs)));
        }
        // Grouping by CallProductID gives one row per call product. For the non-aggregated columns
        // SQLite takes values from an arbitrary row of the group. TotalDuration is the SUM of
        // Duration over the slides of the call product's presentations, taken in a subquery.
        String querystr = query.buildQuery(
                new String[]{"CallProduct.*", "CallProductPresentation.*",
                        "LoyaltyLevel.LoyaltyLevelName As CompetitionProductLoyalty",
                        "CallCompetitionProduct.*",
                        "CompetitionProduct.*",
                        "CompetitionCompany.CompanyName",
                        "ProductPresentation.PresentationFileName"
                        , "CallCLMSlide.*", " (SELECT sum(S.Duration) FROM CallCLMSlide S INNER JOIN CallProductPresentation P ON P.CallProductPresentationId = S.FK_CallProductPresentationId WHERE P.FK_CallProductID = CallProduct.CallProductID) as TotalDuration ",
                        "Call.CallDate AS CallDate",
                        "Employee.EmployeeName AS EmployeeName",
                        "Coalesce(DoctorClinic.Address, Organization.OrganizationName) AS Location",
                        "Case when Call.FK_OrganizationID IS NULL Then '1' else '2' " + "END AS RecType"},
                null,
                "CallProductID",
                null,
                "DetailingDate",
                null);
        Log.i("products", querystr);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);

        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Lists the competition products recorded for one call product, with company name and loyalty
     * level name, sorted by CompetitionProductName.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsCompetetionByCallProductID(String CallProductID) {

        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        // The query starts from CallCompetitionProduct, so every competition row for the call
        // product appears once even when its competitor, company or loyalty level is missing.
        query.setTables(
                "CallCompetitionProduct LEFT JOIN CallProduct ON CallCompetitionProduct.FK_CallProductID = CallProduct.CallProductID "
                        + "LEFT JOIN CompetitionProduct ON CallCompetitionProduct.FK_CompetitionProductId = CompetitionProduct.CompetitionProductId "
                        + "LEFT JOIN CompetitionCompany ON CompetitionProduct.FK_CompanyId = CompetitionCompany.CompanyId "
                        + "LEFT JOIN LoyaltyLevel ON CallCompetitionProduct.FK_LoyaltyLevelId = LoyaltyLevel.LoyaltyLevelId");

        // The filter names FK_CallProductID without a table. The joined call product is matched on
        // the same column, so the call product id passed in selects the competition rows directly.
        query.appendWhere(MessageFormat.format(" FK_CallProductID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(CallProductID))));
        String querystr = query.buildQuery(
                new String[]{" CallCompetitionProduct.*",
                        "CompetitionProduct.*",
                        "CompetitionCompany.CompanyName",
                        "LoyaltyLevel.LoyaltyLevelName As CompetitionProductLoyalty"},
                null,
                null,
                null,
                "CompetitionProductName",
                null);
        Log.i("products", querystr);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();

        return pc;
    }

    /**
     * Returns one row per presentation of a call product, each with the total duration of its
     * slides.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsPresentationsByCallProductID(String CallProductID) {
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables(" CallProductPresentation " +
                " left join CallProduct on CallProduct.CallProductID = CallProductPresentation.FK_CallProductID "
                + "Left JOIN ProductPresentation ON CallProductPresentation.FK_ProductPresentationID  = ProductPresentation.ProductPresentationID "
                + "LEFT JOIN CallCLMSlide ON "
                + " CallProductPresentation.CallProductPresentationId = CallCLMSlide.FK_CallProductPresentationId");

        // The call product id is quoted by sqlEscapeString before it is placed in the WHERE text.
        query.appendWhere(MessageFormat.format(" FK_CallProductID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(CallProductID))));
        // Grouping by FK_ProductPresentationID collapses a presentation's slide rows into one row.
        // For example, slides of 10 and 25 give TotalDuration 35. A presentation with no slides
        // keeps one LEFT JOIN row whose Duration is NULL, so its SUM is NULL. The non-aggregated
        // slide columns come from one arbitrary slide of the group.
        String QS = query.buildQuery(
                new String[]{"  CallProductPresentation.*",
                        "CallCLMSlide.*",
                        "ProductPresentation.PresentationFileName"
                        , "sum(CallCLMSlide.Duration) as TotalDuration"},
                null,
                "FK_ProductPresentationID",
                null,
                null,
                null);
        Log.i("products", QS);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(QS, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();

        return pc;
    }

    /**
     * Lists a doctor's call products from calls without an organization whose Status is 1 or 0,
     * with the loyalty weight, oldest call first.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsByDoctorID(String DoctorID) {
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        // The INNER JOIN on LoyaltyLevel drops every call product whose FK_LoyaltyLevelID is NULL,
        // which is how updateOrCreateCallProduct stores "no level chosen". Those products never
        // show up here.
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER Join LoyaltyLevel ON FK_LoyaltyLevelID = LoyaltyLevel.LoyaltyLevelId "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");
        // Status 1 and 0 are the only call states kept, and FK_OrganizationID IS NULL limits the
        // result to calls made without an organization.
        query.appendWhere("Call.Status in (1,0) And FK_OrganizationID IS NULL ");
        query.appendWhere(MessageFormat.format(" AND Call.FK_DoctorID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(DoctorID))));

        String querystr = query.buildQuery(
                new String[]{"CallProduct.*", "Call.CallDate AS CallDate",
                        "Employee.EmployeeName AS EmployeeName", "LoyaltyLevel.Weight As LoyaltyWeight",
                        "Coalesce(DoctorClinic.Address, Organization.OrganizationName) AS Location",
                        "Case when Call.FK_OrganizationID IS NULL Then '1' else '2' END AS RecType"},
                null,
                null,
                null,
                "CallDate",
                null);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Same as the doctor query but for calls made at an organization. DoctorID is optional and
     * only narrows the result when it is not null.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsByOrganizationID(Integer DoctorID, Integer OrganizationID) {
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER Join LoyaltyLevel ON FK_LoyaltyLevelID = LoyaltyLevel.LoyaltyLevelId "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");
        query.appendWhere("Call.Status in (1,0) And FK_OrganizationID IS NOT NULL ");
        // Concatenating with "" makes the id a String, so MessageFormat inserts it as written. A
        // raw Integer would be formatted as a number with grouping, for example 12345 as "12,345".
        // A null id becomes the text null, and "= null" matches no row in SQL.
        query.appendWhere(MessageFormat.format(" AND Call.FK_OrganizationID = {0}", "" + OrganizationID));
        if (DoctorID != null) {
            query.appendWhere(MessageFormat.format(" AND Call.FK_DoctorID = {0}", "" + DoctorID));
        }

        String querystr = query.buildQuery(
                new String[]{"CallProduct.*", "Call.CallDate AS CallDate",
                        "Employee.EmployeeName AS EmployeeName", "LoyaltyLevel.Weight As LoyaltyWeight",
                        "Coalesce(DoctorClinic.Address, Organization.OrganizationName) AS Location",
                        "Case when Call.FK_OrganizationID IS NULL Then '1' else '2' END AS RecType"},
                null,
                null,
                null,
                "CallDate",
                null);
        Log.i("AllCallProducts", querystr);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Doctor history filtered to a list of products and, optionally, one clinic, newest call
     * first. An empty product list returns an empty list at once without touching the database.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsByDoctorID(List<Integer> ProductIDs, String DoctorID, String ClinicID) {
        if (ProductIDs.size() == 0) {
            return new SmartList<VW_CallProduct>();
        }
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER Join LoyaltyLevel ON FK_LoyaltyLevelID = LoyaltyLevel.LoyaltyLevelId "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");
        query.appendWhere("Call.Status in (1,0) And FK_OrganizationID IS NULL ");
        // A null DoctorID becomes the string "null" through String.valueOf and is then quoted like
        // any other id.
        query.appendWhere(MessageFormat.format(" AND Call.FK_DoctorID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(DoctorID))));

        if (ClinicID != null) {
            // The clinic id is quoted and compared with DoctorClinic.DoctorClinicID. Rows whose
            // call has no clinic have NULL there and fail the test.
            query.appendWhere(" And DoctorClinic.DoctorClinicID = " + DatabaseUtils.sqlEscapeString(ClinicID));
        }
        // After the early return above, the list here is never empty, so the IN filter is always
        // appended.
        if (ProductIDs.size() > 0) {
            query.appendWhere(MessageFormat.format(" AND Product.ProductID in ({0})",
                    TextUtils.join(",", ProductIDs)));
        }

        String querystr = query.buildQuery(
                new String[]{"CallProduct.*", "Call.CallDate AS CallDate",
                        "Employee.EmployeeName AS EmployeeName", "LoyaltyLevel.Weight As LoyaltyWeight",
                        "Coalesce(DoctorClinic.Address, Organization.OrganizationName) AS Location",
                        "Case when Call.FK_OrganizationID IS NULL Then '1' else '2' END AS RecType"},
                null,
                null,
                null,
                "CallDate desc",
                null);

        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Organization version of the filtered history. DoctorID and ClinicID are optional, and Doctor
     * is LEFT JOINed only to add DoctorName to each row.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsByOrganizationID(Integer DoctorID, List<Integer> ProductIDs, Integer OrganizationID, String ClinicID) {
        if (ProductIDs.size() == 0) {
            return new SmartList<VW_CallProduct>();
        }
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER Join LoyaltyLevel ON FK_LoyaltyLevelID = LoyaltyLevel.LoyaltyLevelId "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Doctor on Doctor.DoctorID = Call.FK_DoctorId "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");

        // Only calls with an organization and Status 1 or 0 are kept. The optional filters below
        // are appended in order, each starting with "And" so the clause stays one conjunction.
        query.appendWhere("Call.Status in (1,0) And FK_OrganizationID IS NOT NULL ");
        query.appendWhere(MessageFormat.format(" AND Call.FK_OrganizationID = {0}", "" + OrganizationID));
        if (ClinicID != null) {
            query.appendWhere(" And DoctorClinic.DoctorClinicID = " + DatabaseUtils.sqlEscapeString(ClinicID));
        }
        if (DoctorID != null) {
            query.appendWhere(MessageFormat.format(" AND Call.FK_DoctorID = {0}", "" + DoctorID));
        }
        if (ProductIDs.size() > 0) {
            query.appendWhere(MessageFormat.format(" AND Product.ProductID in ({0})",
                    TextUtils.join(",", ProductIDs)));
        }

        String querystr = query.buildQuery(
                new String[]{"CallProduct.*", "Call.CallDate AS CallDate", "Doctor.DoctorName",
                        "Employee.EmployeeName AS EmployeeName", "LoyaltyLevel.Weight As LoyaltyWeight",
                        "Coalesce(DoctorClinic.Address, Organization.OrganizationName) AS Location",
                        "Case when Call.FK_OrganizationID IS NULL Then '1' else '2' END AS RecType"},
                null,
                null,
                null,
                "CallDate desc",
                null);
        Log.i("OrganizationID", querystr);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Chart data for organization calls: one row per calendar day carrying the average loyalty
     * weight of the matching call products. An empty product list returns an empty list.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsByOrganizationIDChart(Integer DoctorID, List<Integer> ProductIDs, Integer OrganizationID, String ClinicID) {
        if (ProductIDs.size() == 0) {
            return new SmartList<VW_CallProduct>();
        }
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER Join LoyaltyLevel ON FK_LoyaltyLevelID = LoyaltyLevel.LoyaltyLevelId "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");

        query.appendWhere("Call.Status in (1 , 0) And FK_OrganizationID IS Not NULL ");
        if (DoctorID != null) {
            query.appendWhere(MessageFormat.format(" AND Call.FK_DoctorID = {0}", "" + DoctorID));
        }
        if (ClinicID != null) {
            query.appendWhere(" And DoctorClinic.DoctorClinicID = " + DatabaseUtils.sqlEscapeString(ClinicID));
        }
        // The organization filter is appended after the optional ones. Since every clause is
        // ANDed, the order does not change which rows match.
        query.appendWhere(MessageFormat.format(" AND Call.FK_OrganizationID = {0}", "" + OrganizationID));
        if (ProductIDs.size() > 0) {
            query.appendWhere(MessageFormat.format(" AND Product.ProductID in ({0})",
                    TextUtils.join(",", ProductIDs)));
        }

        // Average loyalty weight per call day
        String querystr = query.buildQuery(
                new String[]{
                        " Date(Call.CallDate) as CallDateGrouped",
                        "AVG(LoyaltyLevel.Weight) as AvgLoyaltyWeght"},
                null,
                "Date(Call.CallDate)",
                null,
                "CallDate",
                null);
        Log.i("nIDChart", querystr);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Same daily average as getAllCallProductsByOrganizationIDChart, but for one doctor's calls
     * made without an organization, with an optional clinic filter.
     */
    public static SmartList<VW_CallProduct> getAllCallProductsByDoctorIDChart(List<Integer> ProductIDs, String DoctorID, String ClinicID) {
        if (ProductIDs.size() == 0) {
            return new SmartList<VW_CallProduct>();
        }
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER Join LoyaltyLevel ON FK_LoyaltyLevelID = LoyaltyLevel.LoyaltyLevelId "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");
        query.appendWhere("Call.Status in (1 , 0) And FK_OrganizationID IS NULL ");
        if (ClinicID != null) {
            query.appendWhere(" And DoctorClinic.DoctorClinicID = " + DatabaseUtils.sqlEscapeString(ClinicID));
        }
        // Here the doctor id is quoted as a string by sqlEscapeString, whereas the organization
        // methods insert their ids unquoted.
        query.appendWhere(MessageFormat.format(" AND Call.FK_DoctorID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(DoctorID))));

        if (ProductIDs.size() > 0) {
            query.appendWhere(MessageFormat.format(" AND Product.ProductID in ({0})",
                    TextUtils.join(",", ProductIDs)));
        }

        // Average loyalty weight per call day
        String querystr = query.buildQuery(
                new String[]{
                        " Date(Call.CallDate) as CallDateGrouped",
                        "AVG(LoyaltyLevel.Weight) as AvgLoyaltyWeght"},
                null,
                "Date(Call.CallDate)",
                null,
                "CallDate",
                null);

        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Lists the distinct locations of a doctor's non-organization calls. The values are ids and
     * labels whose column names (ClinicID, Location) suit a location picker.
     */
    public static SmartList<VW_CallProduct> getAllLocationsSpinner(String DoctorID) {
        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        query.setTables("CallProduct "
                + "INNER JOIN Product ON CallProduct.FK_ProductID = Product.ProductID "
                + "INNER Join LoyaltyLevel ON FK_LoyaltyLevelID = LoyaltyLevel.LoyaltyLevelId "
                + "INNER JOIN Call ON CallProduct.FK_CallID = Call.CallID "
                + "INNER JOIN Employee ON Call.FK_EmployeeID = Employee.EmployeeID "
                + "LEFT JOIN DoctorClinic ON Call.FK_DoctorClinic = DoctorClinic.DoctorClinicID "
                + "LEFT JOIN Organization ON Call.FK_OrganizationID = Organization.OrganizationID");
        // With FK_OrganizationID IS NULL enforced, the Organization columns are always NULL.
        // ClinicID and Location therefore come from the clinic, and RecType is '1' on every row.
        query.appendWhere("Call.Status in (1,0) And FK_OrganizationID IS NULL ");
        query.appendWhere(MessageFormat.format(" AND Call.FK_DoctorID = {0}", DatabaseUtils.sqlEscapeString(String.valueOf(DoctorID))));

        // Grouping by Location gives one row per distinct address. Two clinics with the same
        // address text collapse into one row carrying one of their ids.
        String querystr = query.buildQuery(
                new String[]{" Coalesce(DoctorClinic.DoctorClinicID, Organization.OrganizationID) AS ClinicID",
                        "Coalesce(DoctorClinic.Address, Organization.OrganizationName) AS Location",
                        "Case when Call.FK_OrganizationID IS NULL Then '1' else '2' "
                        + "END AS RecType"},
                null,
                "Location",
                null,
                "CallDate",
                null);
        SmartList<VW_CallProduct> pc = EntObject.cursorToList(DBAdapter.getDatabase().rawQuery(querystr, null), VW_CallProduct.class);
        DBAdapter.getInstance().close();
        return pc;
    }

    /**
     * Looks up the call product for one call and product through bound parameters and returns the
     * first match. getOrCreateCallProduct treats a null result as "not found".
     */
    public static CallProduct getCallProduct(String callID, Integer productID) {
        return (CallProduct) (new CallProduct()).loadByQuery("FK_CallID = ? AND FK_ProductID = ?", new Object[]{callID, productID}).first();
    }

    /**
     * Counts the matching rows first and returns a new empty list when there are none. Otherwise
     * it loads them with the same selection and arguments, so callers always get a list and never
     * null from this method.
     */
    public static SmartList<CallCompetitionProduct> getCallCompetitionProduct(String CallProductID, Integer CompetitionProductID) {
        Object[] objects = new Object[]{CallProductID, CompetitionProductID};
        long count = (new CallCompetitionProduct()).countByQuery( "FK_CallProductID = ? AND FK_CompetitionProductId = ?", objects );
        if (count <= 0) {
            return new SmartList<CallCompetitionProduct>();
        } else {
            return new CallCompetitionProduct().loadByQuery( "FK_CallProductID = ? AND FK_CompetitionProductId = ?", objects );
        }
    }


    /**
     * Returns the existing call product for the call and product pair, or creates and saves one.
     * The lookup comes first, so repeated calls for the same pair reuse one row. A new row gets a
     * random UUID string as its id and is marked as having no real loyalty level until one is set.
     */
    public static CallProduct getOrCreateCallProduct(String callID, Integer productID) {
        CallProduct callProduct = getCallProduct(callID, productID);
        if (callProduct == null) {
            callProduct = new CallProduct();
            callProduct.CallProductID = UUID.randomUUID().toString();
            callProduct.FKCallID = callID;
            callProduct.FKProductID = productID;
            callProduct.FK_LoyaltyLevelIDIsReal = false;
            callProduct.save();
        }

        return callProduct;
    }

    /**
     * Sets feedback and loyalty level on the call product of the call and product pair, creating
     * the row first if needed, then saves it. The loyalty level passed in overwrites any earlier
     * value, including clearing it with -1.
     */
    public static CallProduct updateOrCreateCallProduct(String callID, Integer productID, String feedback, int loyaltylevelid) {
        CallProduct callProduct = getOrCreateCallProduct(callID, productID);
        callProduct.Feedback = feedback;
        callProduct.FKLoyaltyLevelID = loyaltylevelid;
        // -1 means no loyalty level was chosen
        if (loyaltylevelid != -1) {
            callProduct.FK_LoyaltyLevelIDIsReal = true;
        } else {
            // The sentinel is stored as NULL, not -1. The INNER JOIN on LoyaltyLevel in the
            // history and chart queries then leaves this call product out.
            callProduct.FKLoyaltyLevelID = null;
            callProduct.FK_LoyaltyLevelIDIsReal = false;
            Log.i("hasbdhjabs", "right");
        }
        callProduct.save();
        return callProduct;
    }

    /**
     * Forwards both arguments unchanged to getCallProduct, so they are matched against FK_CallID
     * and FK_ProductID.
     */
    public static CallProduct getCallProduct2(String CallProductID, Integer CompetitionProductId) {
        return getCallProduct(CallProductID, CompetitionProductId);
    }



    /**
     * Records that a presentation was shown during a call. Without a call it does nothing.
     * Otherwise it makes sure the call product for the presentation's product exists and adds a
     * presentation row only if none exists for that pair. A second mark of the same presentation
     * therefore keeps the first ViewTime.
     */
    public static void markPresentation(ProductPresentation productPresentation, Call call) {
        CallProductPresentation cpp = new CallProductPresentation();
        if (call == null) {
            return;
        }

        CallProduct callProduct = CallProductDAL.getOrCreateCallProduct(call.CallID, productPresentation.FKProductID);
        if (callProduct == null) {
            return;
        }

        // Despite its name, this helper only loads an existing row. Creating the row is done in
        // the branch below.
        cpp = CallProductDAL.getOrCreateCallProductPresentation(callProduct.CallProductID,
                productPresentation.ProductPresentationID);

        if (cpp == null) {
            cpp = new CallProductPresentation();
            // The presentation row's id is a UUID object, while the call product's id above is
            // stored as a UUID string.
            cpp.CallProductPresentationId = UUID.randomUUID();
            cpp.FKCallProductID = callProduct.CallProductID;
            cpp.FKProductPresentationID = productPresentation.ProductPresentationID;
            cpp.ViewTime = new Date();
            cpp.save();
        }
    }

    /**
     * Collects the two column-value pairs in a Query, passes its string form to loadByQuery as the
     * selection, and returns the first matching presentation row.
     */
    private static CallProductPresentation getOrCreateCallProductPresentation(String CallProductID, Integer ProductPresentationId) {
        Query q = new Query();
        q.add("FK_CallProductID", CallProductID );
        q.add("FK_ProductPresentationID", ProductPresentationId);
        return (CallProductPresentation) (new CallProductPresentation()).loadByQuery(q.toString()).first();
    }



    /**
     * Deletes by the three foreign keys rather than by a row id. Every row with the same loyalty
     * level, competition product and call product is removed, including duplicates.
     */
    public static void deleteCallCompetitionProduct(CallCompetitionProduct callCompetitionProduct) {
        Query query = new Query();
        query.add("FK_LoyaltyLevelId", callCompetitionProduct.FKLoyaltyLevelId);
        query.add("FK_CompetitionProductId", callCompetitionProduct.FKCompetitionProductId);
        query.add("FK_CallProductID", callCompetitionProduct.FKCallProductID);
        new CallCompetitionProduct().deleteByQuery(query.toString());

    }

    /**
     * Removes only the CallProduct row with this id. Its competition and presentation rows are
     * removed by the two methods below, not here.
     */
    public static void deleteCallproduct(CallProduct callproduct) {

        Query query = new Query();
        query.add("CallProductID", callproduct.CallProductID);
        new CallProduct().deleteByQuery(query.toString());
    }

    /**
     * Removes every competition-product row of the call product in one delete.
     */
    public static void deleAllCallCompetitionForAProduct(String CallProductID) {

        Query query = new Query();
        query.add("FK_CallProductID", CallProductID);
        new CallCompetitionProduct().deleteByQuery(query.toString());

    }

    /**
     * Removes every presentation row of the call product. CallCLMSlide rows that refer to those
     * presentations are not touched by this delete.
     */
    public static void deleteAllCallPresentationforAProduct(String CallProductID) {

        Query query = new Query();
        query.add("FK_CallProductID", CallProductID);
        new CallProductPresentation().deleteByQuery(query.toString());

    }


}
