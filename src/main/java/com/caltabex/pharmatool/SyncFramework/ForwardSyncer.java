/*
 * Pulls server data into the local SQLite database table by table, then refreshes the downloaded
 * files. The four-array syncForward runs the steps in order: it syncs the first table group,
 * clears the listed tables, asks the server to clear and build per-employee data, syncs the second
 * group, then downloads files. Each table goes through syncForwardPagedWrapper (one write
 * transaction), then syncForwardPaged (the page loop), then parseAndSave (clear on page 0 unless
 * persistent, then copy rows). Persistent tables then get SyncDeletions, which posts local IDs and
 * deletes the IDs the server sends back. Outcomes are read from the static
 * WebServiceUtil.statusCode after each PostRequest, and errors build up in the static
 * WebServiceUtil.resultString. persTables must be set by the four-array syncForward before any
 * per-table method runs.
 */
package com.caltabex.pharmatool.SyncFramework;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.CallDAL;
import com.caltabex.pharmatool.DAL.EntityAttachmentDAL;
import com.caltabex.pharmatool.DAL.FileDownloadManagmentDAL;
import com.caltabex.pharmatool.DAL.Objects.DBName;
import com.caltabex.pharmatool.DAL.Objects.EntObject;
import com.caltabex.pharmatool.DAL.Objects.FileDownloadManagment;
import com.caltabex.pharmatool.DAL.Objects.Views.FileInfo;
import com.caltabex.pharmatool.DAL.ProductImageDAL;
import com.caltabex.pharmatool.DAL.ProductPresentationDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.UserAvatars.UserAvatarUtil;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.db.CustomDeserializer;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.JSONResponse;
import com.caltabex.pharmatool.util.DBUtil;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.StringUtil;
import com.caltabex.pharmatool.util.UploadUtil;
import com.caltabex.pharmatool.util.network.WebServiceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class ForwardSyncer {
    /**
     * Resolved once, when the syncer is built, from the application's string resources.
     */
    private final String syncError = MyApplication.getInstance().getString(R.string.syncerror);
    private final SyncTask syncTask;
    /**
     * Tables whose rows survive a sync: they are not cleared on page 0, and they get SyncDeletions
     * afterwards. Null until the four-array syncForward assigns it, and Arrays.asList on it needs
     * it non-null.
     */
    private String[] persTables;
    /**
     * Last response parsed by parseAndSave, read straight after by syncForwardPaged to see whether
     * that page carried a server error.
     */
    private JSONResponse lastPage;

    public ForwardSyncer(SyncTask task) {
        this.syncTask = task;
    }

    /**
     * Includes whatever status code the last PostRequest left in WebServiceUtil.statusCode, so it
     * must run before the next request.
     */
    private void appendConnectionError() {
        WebServiceUtil.resultString += "\nConnection issue: " + WebServiceUtil.statusCode + " " + MyApplication.getInstance().getString(R.string.canNotConnectServer);
    }

    private void appendSyncError() {
        WebServiceUtil.resultString += "\n" + syncError;
    }

    /**
     * A null result still records the table name, followed by an empty message.
     */
    void appendTableForwardError(String tableName, JSONResponse result) {
        WebServiceUtil.resultString += "\nTable name : " + tableName + "\n" + (result != null ? result.Error_MSG : "");
    }

    /**
     * Clears every listed table and always returns true, so it never changes the caller's combined
     * result.
     */
    private boolean clearEmptyTables(String[] clearTables) {
        boolean res = true;
        DBAdapter db = DBAdapter.getInstance();
        for (String table : clearTables)
            db.ClearTable(table);
        return res;
    }

    /**
     * Returns every value of the column as a string, in cursor order; an empty table gives an
     * empty list. The cursor and the shared adapter are both closed before returning.
     */
    private ArrayList<String> constructIdString(String tableName, String field) {
        ArrayList<String> IDs = new ArrayList<>();

        String QueryName = tableName;

        Cursor cur = DBAdapter.getDatabase().query(QueryName, new String[]{field}, null, null, null, null, null);
        if (cur.moveToFirst()) {
            do {
                IDs.add(cur.getString(0));
            } while (cur.moveToNext());
        }

        cur.close();
        DBAdapter.getInstance().close();
        return IDs;
    }

    /**
     * The parameters object is sent as a JSON string, not as a nested object, and as "" when null.
     * For example, table T at page 2 becomes {"tableName":"T","page":2,"parameters":"{...}"}.
     */
    private JSONObject createParameterJSONObject(String tableName, JSONObject parameters, int page)
            throws JSONException {
        JSONObject jsonObjRequest = new JSONObject();
        jsonObjRequest.put("tableName", tableName);
        jsonObjRequest.put("page", page);
        jsonObjRequest.put("parameters", parameters == null ? "" : parameters.toString());
        return jsonObjRequest;
    }

    /**
     * Returns null when the stream is null or when deserializing throws, including
     * OutOfMemoryError. The stream is closed either way, and only a failed close adds a message to
     * resultString.
     */
    JSONResponse parse(InputStream entityContent, String tableName) {
        if (entityContent == null)
            return null;

        CustomDeserializer ds = new CustomDeserializer();
        JSONResponse result = null;
        try {
            result = ds.read(entityContent, tableName);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            entityContent.close();
        } catch (IOException e) {
            e.printStackTrace();
            WebServiceUtil.resultString += "\n Error Parsing Result";
        }
        return result;
    }

    /**
     * Same clear-then-copy logic as parseAndSave, but run on an AsyncTask. It uses the already
     * parsed result passed in rather than reading the stream.
     */
    void parseAndSaveAsync(final String tableName, final DBAdapter db, final InputStream results, final int curPage, final JSONResponse result) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                if (curPage == 0 && !Arrays.asList(persTables).contains(tableName)) {
                    db.ClearTable(tableName);
                    if (tableName.contains("EmployeeCustomers"))
                        db.ClearTable("TargetEmployeeCustomers");
                }

                String errorMessage = result != null ? result.Error_MSG : "";
                // A non-empty Error_MSG skips copying and records the table error; a null result
                // has no message and goes on to CopyTable.
                if (!StringUtil.IsNullOrEmpty(errorMessage)) {
                    appendTableForwardError(tableName, result);
                    return false;
                } else {
                    return DBUtil.CopyTable(result, tableName);
                }
            }
        }.execute();
    }

    /**
     * A page is taken as full at exactly 2500 rows: 2500 gives true, 2499 gives false. Both result
     * and its d list must be non-null.
     */
    boolean isThereStillData(JSONResponse result) {
        return result.d.size() == 2500;
    }

    /**
     * Parses one page, remembers it in lastPage, then clears and copies. The page-0 clear happens
     * before the error check, so a first page with an error still leaves the table emptied.
     */
    boolean parseAndSave(String tableName, DBAdapter db, final InputStream results, final int curPage) {
        JSONResponse result = parse(results, tableName);
        lastPage = result;

        if (curPage == 0 && !Arrays.asList(persTables).contains(tableName)) {
            db.ClearTable(tableName);
            // Clearing any table whose name contains EmployeeCustomers also empties
            // TargetEmployeeCustomers.
            if (tableName.contains("EmployeeCustomers"))
                db.ClearTable("TargetEmployeeCustomers");
        }
        String errorMessage = result != null ? result.Error_MSG : "";
        if (!StringUtil.IsNullOrEmpty(errorMessage)) {
            appendTableForwardError(tableName, result);
            return false;
        } else {
            return DBUtil.CopyTable(result, tableName);
        }
    }


    /**
     * Splits the comma list, trims each entry, strips one pair of matching single or double
     * quotes, and drops empty entries. It then deletes in batches of 500 bound "?" arguments,
     * which stays under SQLite's default host-parameter limit. Example: "'a', \"b\",,c" gives
     * [a,b,c] and one DELETE on "col in (?,?,?)". 1203 IDs give batches 0–499, 500–999 and
     * 1000–1202.
     */
    private void deleteByIds(String tableName, String col, String idString) {
        List<String> ids = new ArrayList<>();
        for (String id : idString.split(",")) {
            String value = id.trim();
            if (value.length() >= 2 && ((value.startsWith("'") && value.endsWith("'")) || (value.startsWith("\"") && value.endsWith("\""))))
                value = value.substring(1, value.length() - 1);
            if (!value.isEmpty())
                ids.add(value);
        }
        for (int start = 0; start < ids.size(); start += 500) {
            List<String> batch = ids.subList(start, Math.min(start + 500, ids.size()));
            String placeholders = TextUtils.join(",", Collections.nCopies(batch.size(), "?"));
            DBAdapter.getDatabase().delete(tableName, col + " in (" + placeholders + ")", batch.toArray(new String[0]));
        }
    }

    /**
     * Uses the first primary-key field's DBName as the ID column and sends every local ID of the
     * table. Returns without a request when the entity is unknown or the table is empty. Any
     * exception is reported in resultString and not rethrown.
     */
    private void SyncDeletions(String tableName) {
        JSONObject jsonObjRequest = null;
        InputStream results = null;
        try {
            jsonObjRequest = new JSONObject();
            EntObject ent = EntObject.getInstanceOf(tableName);
            if (ent == null)
                return;

            String col = ent.getPKFields()[0].getAnnotation(DBName.class).dbname();

            jsonObjRequest.put("tblName", tableName);
            jsonObjRequest.put("col", col);
            String IDs = TextUtils.join(",", constructIdString(tableName, col));

            if (StringUtil.IsNullOrEmpty(IDs))
                return;

            jsonObjRequest.put("idString", IDs);
            results = WebServiceUtil.PostRequest(syncTask.getSyncDeletesEndpoint(), jsonObjRequest, SyncTask.userToken);

            // A non-200 status only records a connection error; a non-null body is still processed
            // below.
            if (WebServiceUtil.statusCode != 200)
                appendConnectionError();
            if (results != null) {
                // Trimmed first so that surrounding whitespace is not taken as the enclosing
                // characters; for example "[1,2]" becomes "1,2".
                String response = WebServiceUtil.convertStreamToString(results).trim();
                // drop the enclosing characters around the returned ID list
                String idString = response.substring(1, response.length() - 1);
                deleteByIds(tableName, col, idString);
                DBAdapter.getInstance().close();
            } else
                appendSyncError();
        } catch (Exception e) {
            e.printStackTrace();
            WebServiceUtil.resultString += "\n " + DBAdapter.getContext().getResources().getString(R.string.syncerror) + "\n (" + e.getMessage() + ")";
        } finally {
            if (null != results) {
                try {
                    results.close();
                } catch (IOException e) {
                }
            }
        }
    }


    /**
     * Syncs the tables in the given order and stops at the first failure, returning false. Null or
     * empty input returns true. Progress is reported before and after each table, e.g. with 4
     * tables, i=1 publishes 25 and then 50. An exception also returns false.
     */
    boolean syncForward(String[] syncOrder) {
        boolean res = true;
        String syncString = MyApplication.getInstance().getResources().getString(R.string.syncing_forward);
        JSONObject connectionParams = syncTask.getParameters();

        if (syncOrder == null)
            return true;

        try {
            for (int i = 0; i < syncOrder.length; i++) {
                String tableName = syncOrder[i];

                syncTask.publish(syncString + tableName + "...", String.valueOf((int) ((i * 100) / syncOrder.length)));

                res = syncForwardPagedWrapper(tableName, connectionParams);
                if (res) {
                    syncTask.publish(syncString + tableName + "...", String.valueOf((int) (((i + 1) * 100) / syncOrder.length)));
                } else {
                    break;
                }
            }

            return res;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Collects file URLs from the user, avatars, logo, calls, attachments, product images and
     * presentations. All file records are deactivated first. For each URL the server's size and
     * date are fetched, and an unchanged local file is re-activated, while anything else is
     * recorded and enqueued for download. deleteFiles runs last, after every URL has been handled.
     */
    private void handleDownloadFiles() {

        syncTask.publish("Downloading files ...", getRandomVal() + "");

        List<String> urlList = new ArrayList<>();
        urlList.add(0, SystemUserDAL.getSystemUserUrl());
        urlList.addAll(UserAvatarUtil.getUserAvatarUrl(SystemUserDAL.getSystemUserID()));
        urlList.add(ApplicationSettingDAL.getCompanyLogo());
        urlList.addAll(CallDAL.getCallURLs());
        urlList.addAll(EntityAttachmentDAL.getEntityAttachmentURLs());
        urlList.addAll(ProductImageDAL.getProductImageURLs());
        urlList.addAll(ProductPresentationDAL.getProductPresentationURLs());
        FileDownloadManagmentDAL.deactivateFiles();
        // Counts only non-null URLs as the percentage denominator, while i below indexes the full
        // list, nulls included.
        int filedownloadcount = urlList.size();
        for (String url : urlList) {
            if (url == null) {
                filedownloadcount = filedownloadcount - 1;
            }
        }
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            if (url != null) {
                try {
                    String path = UploadUtil.getFileServerPathFromDownloadUrl(url);
                    // A null FileInfo (request failure, or size -1) means no record change and no
                    // download for that URL.
                    FileInfo file_info = fileCompare(path);
                    boolean downloadAllowed = false;
                    if (file_info != null) {
                        FileDownloadManagment fileDownload = FileDownloadManagmentDAL.selectFile(url);

                        if (fileDownload != null) {
                            // A file counts as current only if it exists locally and both the
                            // server date and the server size equal the stored record.
                            if (UploadUtil.isFileExists(url) && file_info.downloadDate.equals(fileDownload.ModifiedDate) && file_info.contentLength.equals(fileDownload.Size)) {
                                FileDownloadManagmentDAL.activateFile(url);
                                downloadAllowed = false;
                            } else {
                                FileDownloadManagmentDAL.insertFileDownloadManagment(url, file_info);
                                downloadAllowed = true;
                            }

                        } else {
                            FileDownloadManagmentDAL.insertFileDownloadManagment(url, file_info);
                            downloadAllowed = true;
                        }
                        if (downloadAllowed) {
                            // Replaces every whitespace character, not just spaces, with %20
                            // before the URL is parsed.
                            String finalEncodedURL = url.replaceAll("\\s", "%20");
                            syncTask.publish("Downloading " + UploadUtil.getFileName(url) + "...", String.valueOf((int) ((i * 100) / filedownloadcount)));

                            downloadFile(Uri.parse(finalEncodedURL), UploadUtil.saveAnyFileLocal(url), UploadUtil.getFileName(url));

                        }
                    }
                } catch (Exception e) {
                    Log.i("downloaderror", e.toString());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        FileDownloadManagmentDAL.deleteFiles();
    }


    /**
     * Reassigned from the activity's system service on every downloadFile call.
     */
    private DownloadManager downloadManager;

    /**
     * Enqueues a request with the system DownloadManager, showing a notification while running and
     * on completion. Returns the enqueue id, or 0 if building or enqueueing the request threw.
     */
    private long downloadFile(Uri img_url, Uri uri, String fileName) {
        downloadManager = (DownloadManager) syncTask.activity.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        long req = 0;
        try {
            DownloadManager.Request request = new DownloadManager.Request(img_url);
            Log.i("downloaduri", "" + img_url);
            request.setTitle(fileName);
            request.setDescription(fileName + " is downloading.");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationUri(uri);
            request.allowScanningByMediaScanner();
            req = downloadManager.enqueue(request);
        } catch (Exception e) {
            Log.i("downloaderror", e.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return req;
    }

    /**
     * Prefixes the package's Android/data files folder to the server path taken from the URL.
     */
    public String getDownloadPath(String url) {
        return "Android/data/com.caltabex.pharmatool/files/" + UploadUtil.getFileServerPathFromDownloadUrlWithoutMark(url);
    }


    /**
     * Built from MyApplication.syncURL at each call, so it follows changes to that static value.
     */
    protected String CallNewServiceurl() {
        String syncURL = MyApplication.syncURL;
        return syncURL + "/GetFileInfo";
    }

    private static JsonObject jsonFromString(String jsonObjectStr) {
        return new Gson().toJsonTree(jsonObjectStr).getAsJsonObject();
    }

    /**
     * Asks the server for a file's size and date. The reply's escaped quotes are unescaped and the
     * text from the first "{" to the last "}" is parsed, so a JSON object wrapped in a quoted
     * string still parses. A size of -1, a null body or any failure gives null.
     */
    protected FileInfo fileCompare(String file_path) {
        try {
            JSONObject jsonObjRequest = new JSONObject();
            jsonObjRequest.put("url", file_path);

            InputStream results = WebServiceUtil.PostRequest(CallNewServiceurl(), jsonObjRequest, SyncTask.userToken);
            if (results == null)
                return null;

            try {
                String response = WebServiceUtil.convertStreamToString(results).replaceAll("[\\\\]{1}[\"]{1}", "\"");
                String json = response.substring(response.indexOf("{"), response.lastIndexOf("}") + 1);
                JSONObject jsonResponse = new JSONObject(json);
                double size = jsonResponse.getDouble("size");
                if (size == -1)
                    return null;
                String UpgradeDate = jsonResponse.getString("date");
                return new FileInfo(size, DateUtil.parseStringToDate(UpgradeDate));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    results.close();
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores persTables, then runs the steps described in the file overview, returning early after
     * the first-group sync or after the clearing steps if any of them failed. Files are downloaded
     * only when everything succeeded, and a download exception is logged without changing the
     * returned result.
     */
    boolean syncForward(String[] clearTables, String[] site1Tabels, String[] site2Tabels, String[] persTables) {
        boolean res = true;

        this.persTables = persTables;

        CallBusiness.logInsertion("Start SystemUser table syncForward from Server");
        res = syncForward(site1Tabels);
        CallBusiness.logInsertion("End SystemUser table syncForward from Server");
        // the employee id SystemUserDAL keeps is read again from the user just synced
        Globals.EmployeeId = "";

        if (!res)
            return res;

        // clearEmptyTables always returns true, so only clearUserTables and
        // createEmployeeCustomersTempRecords can turn res false here.
        res &= clearEmptyTables(clearTables);

        CallBusiness.logInsertion("Start clearUserTables");
        res &= clearUserTables();
        CallBusiness.logInsertion("End clearUserTables");
        CallBusiness.logInsertion("Start createEmployeeCustomersTempRecords ");
        res &= createEmployeeCustomersTempRecords("");
        CallBusiness.logInsertion("End createEmployeeCustomersTempRecords ");

        if (!res)
            return res;

        CallBusiness.logInsertion("Start syncForward from server");
        res &= syncForward(site2Tabels);
        CallBusiness.logInsertion("End syncForward from server");

        if (res) {
            try {
                CallBusiness.logInsertion("Start File stuff");
                handleDownloadFiles();
                CallBusiness.logInsertion("End File stuff");
            } catch (Exception e) {
                Log.i("Download error = ", "" + e.toString());
            }
        }

        return res;
    }

    /**
     * Starts page at -1 so that the first request asks for page 0. Each page's stream is closed by
     * parse, and the finally block closes the last stream if an early return or exception skipped
     * parse.
     */
    boolean syncForwardPaged(String tableName, JSONObject connectionParams) {

        if (tableName.contains("CoachPl"))
            Log.i("asas","asaas");

        boolean res = false;
        int page = -1;
        DBAdapter db = DBAdapter.getInstance();
        InputStream results = null;
        boolean failed = false;
        try {
            JSONObject jsonObjRequest;
            // keep requesting pages while the previous page was saved successfully and was full
            do {
                try {
                    page++;
                    jsonObjRequest = createParameterJSONObject(tableName, connectionParams, page);
                    results = WebServiceUtil.PostRequest(syncTask.getSyncForwardPagedEndpoint(), jsonObjRequest, SyncTask.userToken);
                    // A 200 reply with no body is treated as a failed sync for the whole table.
                    if (results == null && WebServiceUtil.statusCode == 200) {
                        appendSyncError();
                        return false;
                    }
                    if (results != null && WebServiceUtil.statusCode == 200) {
                        res = parseAndSave(tableName, db, results, page);
                        // failed is set only from a server error message on the page; res alone
                        // also stops the loop when CopyTable returns false.
                        failed = lastPage != null && !StringUtil.IsNullOrEmpty(lastPage.Error_MSG);
                    }

                    // Any non-200 status ends the loop and marks the table failed, even after
                    // earlier pages were saved.
                    if (WebServiceUtil.statusCode != 200) {
                        appendConnectionError();
                        res = false;
                        failed = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WebServiceUtil.resultString += "\n " + tableName + " - " + DBAdapter.getContext().getResources().getString(R.string.syncerror) + "\n (" + e.getMessage() + ")";
                    return false;
                }
            } while (res);
        } finally {
            if (null != results) {
                try {
                    results.close();
                } catch (IOException e) {
                }
            }
        }
        // After the loop this reports failure when a page brought an error or a non-200 status. A
        // null 200 reply or an exception also returns false.
        CallBusiness.logInsertion(" End sync forward table " + tableName);
        // Example: pages 0 and 1 save, and page 2's CopyTable returns false with no Error_MSG, so
        // the loop ends with failed still false and the method returns true.
        return !failed;
    }


    /**
     * Runs the whole paged sync for one table in a single write transaction, committed only on
     * success and otherwise ended without commit. Deletions for persistent tables run after the
     * commit, outside the transaction. The adapter is closed in every case.
     */
    boolean syncForwardPagedWrapper(String tableName, JSONObject connectionParams) {
        boolean res = true;
        try {
            SQLiteDatabase db = DBAdapter.getDatabaseForWrite();
            db.beginTransaction();

            res = syncForwardPaged(tableName, connectionParams);

            if (res) {
                db.setTransactionSuccessful();
                db.endTransaction();

                if (Arrays.asList(persTables).contains(tableName)) {
                    SyncDeletions(tableName);
                }
            } else
                db.endTransaction();
        } finally {
            DBAdapter.getInstance().close();
        }

        return res;
    }

    /**
     * Sends the employee ID as both UID and EmployeeID and closes any body unread, so only the
     * status matters. A 200 with a body gives true; a 200 without a body, or any other status,
     * gives false.
     */
    private boolean clearUserTables() {
        JSONObject jsonObjRequest = new JSONObject();
        try {
            Integer uid = SystemUserDAL.getEmployeeID();
            jsonObjRequest.put("UID", uid);
            jsonObjRequest.put("EmployeeID", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InputStream results = WebServiceUtil.PostRequest(syncTask.url + "/ClearUserTable", jsonObjRequest, SyncTask.userToken);
        if (results != null) {
            try {
                results.close();
            } catch (IOException e) {
            }
        }
        boolean res = false;
        if (results == null && WebServiceUtil.statusCode == 200) {
            return false;
        }
        if (results != null && WebServiceUtil.statusCode == 200) {
            return true;
        }

        if (WebServiceUtil.statusCode == 200) {
            return true;
        }
        return res;
    }

    /**
     * Returns a value from 10 to 99 inclusive, published as the progress figure for steps that
     * have no real percentage.
     */
    public int getRandomVal() {
        Random rand = new Random();
        int reqNum = rand.nextInt(90) + 10;
        return reqNum;
    }

    /**
     * Posts the employee and session IDs, a fixed UserID, and the Base64 of two literal strings.
     * The reply's Res field is the result, and when it is false ErrorMsg is appended to
     * resultString. A reply that fails to parse returns true, and a 200 without a body returns
     * false.
     */
    protected boolean changeUserPassword(String userId) {
        boolean res = false;
        syncTask.publish("changeUserPassword...", getRandomVal() + "");
        Log.i("changepass", "here");
        JSONObject jsonObjRequest = new JSONObject();
        try {
            Integer uid = SystemUserDAL.getEmployeeID();
            jsonObjRequest.put("UID", uid);
            jsonObjRequest.put("SID",SyncTask.SID);
            jsonObjRequest.put("EmployeeID", uid);
            jsonObjRequest.put("SessionID", SyncTask.SID);
            jsonObjRequest.put("UserID", 1546);
            String password = Base64.encodeToString("<OLD_PASSWORD>".getBytes(), Base64.DEFAULT);
            String pass = Base64.encodeToString("<NEW_PASSWORD>".getBytes(), Base64.DEFAULT);
            jsonObjRequest.put("OldPassword",  password);
            jsonObjRequest.put("NewPassword", pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InputStream results = WebServiceUtil.PostRequest(syncTask.url + "/ChangeUserPassword", jsonObjRequest, SyncTask.userToken);
        if (results == null && WebServiceUtil.statusCode == 200) {
            Log.i("changepass", "false");
            return false;
        }
        if (results != null && WebServiceUtil.statusCode == 200) {
            JSONObject resJS;
            try {

                resJS = new JSONObject(WebServiceUtil.convertStreamToString(results));
                Log.i("changepass", "" + ((Boolean) resJS.get("Res")).booleanValue());
                Log.i("changepass", results.toString());
                if (!(Boolean) resJS.get("Res")) {
                    WebServiceUtil.resultString += (String) resJS.get("ErrorMsg");
                }
                return (Boolean) resJS.get("Res");
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }

        if (WebServiceUtil.statusCode == 200) {
            return true;
        }
        return res;
    }

    /**
     * Asks the server to build this employee's customer records before the second table group is
     * synced. Res in the reply decides the result and ErrorMsg is appended when it is false. An
     * unparseable reply gives true, a 200 without a body gives false, and any other status gives
     * false. The body stream is closed in every branch that receives one.
     */
    protected boolean createEmployeeCustomersTempRecords(String userId) {
        boolean res = false;
        syncTask.publish("Creating user data to download…", getRandomVal() + "");

        JSONObject jsonObjRequest = new JSONObject();
        try {
            Integer uid = SystemUserDAL.getEmployeeID();
            jsonObjRequest.put("UID", uid);
            jsonObjRequest.put("SID",SyncTask.SID);
            jsonObjRequest.put("EmployeeID", uid);
            jsonObjRequest.put("SessionID", SyncTask.SID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        InputStream results = WebServiceUtil.PostRequest(syncTask.url + "/CreateEmployeeCustomers", jsonObjRequest, SyncTask.userToken);
        if (results == null && WebServiceUtil.statusCode == 200) {
            return false;
        }
        if (results != null && WebServiceUtil.statusCode == 200) {
            JSONObject resJS;
            try {
                resJS = new JSONObject(WebServiceUtil.convertStreamToString(results));
                if (!(Boolean) resJS.get("Res")) {
                    WebServiceUtil.resultString += (String) resJS.get("ErrorMsg");
                }
                return (Boolean) resJS.get("Res");
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            } finally {
                try {
                    results.close();
                } catch (IOException e) {
                }
            }
        }

        if (WebServiceUtil.statusCode == 200) {
            return true;
        }
        return res;
    }
}
