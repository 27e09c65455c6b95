package com.caltabex.pharmatool;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.caltabex.pharmatool.Adapters.LandingActivityImageAdapter;
import com.caltabex.pharmatool.DAL.ApplicationSettingDAL;
import com.caltabex.pharmatool.DAL.DoctorDAL;
import com.caltabex.pharmatool.DAL.EmployeeDAL;
import com.caltabex.pharmatool.DAL.Objects.ApplicationSetting;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.DAL.Objects.ProductDetailingSequence;
import com.caltabex.pharmatool.DAL.OrganizationDAL;
import com.caltabex.pharmatool.DAL.SystemUserDAL;
import com.caltabex.pharmatool.MessagesModule.MessagesActivity;
import com.caltabex.pharmatool.SyncFramework.DownloadNewAPK;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.account.MyAccountActivity;
import com.caltabex.pharmatool.activities.CustomerListActivity2;
import com.caltabex.pharmatool.activities.CustomerReqObjecActivity;
import com.caltabex.pharmatool.activities.ExpensesActivity;
import com.caltabex.pharmatool.activities.MovementLogActivity;
import com.caltabex.pharmatool.activities.OutsideProductsActivity;
import com.caltabex.pharmatool.activities.StockActivity;
import com.caltabex.pharmatool.business.CallBusiness;
import com.caltabex.pharmatool.calendar.CalendarActivity;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.db.DBAdapter;
import com.caltabex.pharmatool.db.RequestHandler;
import com.caltabex.pharmatool.events.OutsideEventsActivity;
import com.caltabex.pharmatool.reports.ReportsActivity;
import com.caltabex.pharmatool.reports.fragments.PerformanceFragment;
import com.caltabex.pharmatool.services.LocationTrackerEnhancedService;
import com.caltabex.pharmatool.services.MessageService;
import com.caltabex.pharmatool.util.DateUtil;
import com.caltabex.pharmatool.util.Globals;
import com.caltabex.pharmatool.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LandingActivity extends SimpleSyncingActivity implements SyncingActivity,DownloadNewAPK {

    public static final String ACTION_UPDATE_UI = "com.caltabex.pharmatool.LandingActivity.UPDATE_UI";
    CountDownTimer countDownTimer;
    DownloadSyncFiles downloadSyncFiles = null;
    private LandingActivityImageAdapter adapter;
    /**
     * After a successful sync, the last-sync time shows the current time and the tiles are
     * redrawn.
     */
    @Override
    public void handleSyncSuccess(SyncTask.TaskType synchTaskType) {
        super.handleSyncSuccess(synchTaskType);
        updateLastSynchView();
        adapter.notifyDataSetChanged();
    }
    /**
     * Indexed by grid position in processSelection, so its order must match the tiles the adapter
     * shows; a tile beyond the end of this array would throw ArrayIndexOutOfBoundsException.
     */
    private final Class<?>[] activityArr = new Class<?>[]
            {
                    CustomerListActivity2.class,
                    CalendarActivity.class,
                    CustomerReqObjecActivity.class,
                    CustomerReqObjecActivity.class,
                    MovementLogActivity.class,
                    StockActivity.class,
                    ExpensesActivity.class,
                    MessagesActivity.class,
                    ReportsActivity.class,
                    OutsideEventsActivity.class,
                    OutsideProductsActivity.class,
                    MyAccountActivity.class,


            };

    private void initGridView(boolean refresh){

        GridView gV  = (GridView) findViewById(R.id.gridview);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Physical size in inches comes from pixels divided by dpi, e.g. 1200 px at 240 dpi = 5
        // in; a 5 in by 4 in screen gives a diagonal of about 6.4 in and gets 3 columns.
        float heightInches = dm.heightPixels / dm.ydpi;
        float widthInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));

        // Screens with a diagonal of 6.5 inches or more count as tablets and get a wider grid.
        if (diagonalInches >= 6.5){
            gV.setNumColumns(4);
        }
        else{
            gV.setNumColumns(3);
        }

        adapter = new LandingActivityImageAdapter(this,refresh);

        gV.setAdapter(adapter);

        //Event Listener when clicked on the icon

        gV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {

            // The screen opens only in onAnimationEnd, so the zoom-out plays fully before
            // navigation; a tap whose animation never ends opens nothing.
            Animation zoomOutAnim= AnimationUtils.loadAnimation(LandingActivity.this, R.anim.zoom_out);
            zoomOutAnim.setAnimationListener(new Animation.AnimationListener(){

                @Override
                public void onAnimationEnd(Animation arg0) {
                    processSelection(position);
                }

                @Override
               public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationStart(Animation arg0) {

                }
            });
            v.startAnimation(zoomOutAnim);
        }
        });
        adapter.notifyDataSetChanged();

    }

    /**
     * Closes every activity in the task rather than going back to an earlier screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    public void updateLastSynchView(){

        TextView lastSynchTime = (TextView) findViewById(R.id.lastSynchTime);
        lastSynchTime.setText(DateUtil.formatUIDateFull(new Date()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.adjustLanguage(this);
        if(Globals.userID != null)
        {
            FirebaseCrashlytics.getInstance().setCustomKey("userID", Globals.userID);
            FirebaseCrashlytics.getInstance().setUserId(Globals.userID);
        }

        try
        {
            // If there is no employee ID yet, the call fails; the exception is recorded instead of
            // stopping startup.
            FirebaseCrashlytics.getInstance().setCustomKey("UserID", SystemUserDAL.getEmployeeID().intValue());
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Globals may have been cleared, for example after the process was restarted, so the user
        // and employee IDs are reloaded from the database. A failure is only recorded and leaves
        // the IDs as they were.
        if(Globals.userID == null || Globals.userID.isEmpty())
        {
            try
            {
                Globals.userID = ""+ SystemUserDAL.getSystemUserID();
                Globals.currentEmployeeId = ""+ SystemUserDAL.getEmployeeID();
                Globals.EmployeeName = EmployeeDAL.getEmployeeName(Integer.parseInt(Globals.currentEmployeeId));
            }catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        setContentView(R.layout.activity_landing);

        String CopyRightText = getActivity().getResources().getString(R.string.app_name)+" "+ getActivity().getResources().getString(R.string.VersionBuildNumber);
        TextView CopyRight = (TextView)findViewById(R.id.copyRight);
        CopyRight.setText(CopyRightText);

        Date lastSync = ApplicationSettingDAL.getLastSyncDate();

        TextView lastSynchTime = (TextView)findViewById(R.id.lastSynchTime);
        lastSynchTime.setText(DateUtil.formatUIDateFull(lastSync));

        String fullName=SystemUserDAL.getSystemUserFullName();

        TextView user = (TextView)findViewById(R.id.user);
        user.setText("Welcome "+fullName);

        downloadSyncFiles = new DownloadSyncFiles(this);

        // true asks the adapter to refresh its data on this first build of the grid.
        initGridView(true);
        // Location tracking starts only when the first setting row exists and ShowAllMovement is
        // set; with no row nothing starts.
        ApplicationSetting ApplicationSetting=new ApplicationSetting().loadAll().first();
        if(ApplicationSetting!=null)
        {
            if(ApplicationSetting.ShowAllMovement)
            {
                startLocationService();
            }
        }

        initTargetEmployeeCustomersTable();
        startService(new Intent(this, MessageService.class));

	}

	private void startLocationService()
    {
        Intent serviceIntent = new Intent(this, LocationTrackerEnhancedService.class);
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    /**
     * Seeds ProductOrder from ProductSpeciality with CustomerType 1 only when no
     * ProductDetailingSequence rows exist; errors are printed and ignored.
     */
    private void initProductOrderTable()
    {
        List<ProductDetailingSequence> list=new ProductDetailingSequence().loadAll();

        if (list.size()>0)
            return;

        try
        {
            SQLiteDatabase localSQLiteDatabase = DBAdapter.getDatabaseForWrite();

            localSQLiteDatabase.execSQL("INSERT into ProductOrder (FK_ProductID,FK_SpecialityID,CustomerType,SortOrder)"+
                    "select FK_ProductID,FK_SpecialityID,1,SortOrder from ProductSpeciality ");

            DBAdapter.getInstance().close();
        } catch (Exception localException1) {

            localException1.printStackTrace();
        }
    }

    /**
     * Copies EmployeeCustomers rows with Frequency > 0 into TargetEmployeeCustomers only while
     * that table is empty, so later launches keep the existing targets. The database is closed
     * after both the count and the insert, even when one of them throws.
     */
    private void initTargetEmployeeCustomersTable()
    {

        long count = 0;

        try
        {
            count =  DatabaseUtils.longForQuery(DBAdapter.getDatabase(), "SELECT count(*) FROM  TargetEmployeeCustomers", null);

        } finally {

            DBAdapter.getInstance().close();
        }

        if(count>0)
            return;

        try
        {
            SQLiteDatabase localSQLiteDatabase = DBAdapter.getDatabaseForWrite();

            // "select *" relies on both tables having the same columns in the same order.
            localSQLiteDatabase.execSQL("INSERT into TargetEmployeeCustomers "+
             "select * from EmployeeCustomers where Frequency > 0  ");

        } finally {

            DBAdapter.getInstance().close();
        }
    }

    private void initDashBoard() {
        View v=findViewById(R.id.dashBoardContainner);
        v.setVisibility(View.VISIBLE);


        android.app.FragmentTransaction fT = getFragmentManager().beginTransaction();
        PerformanceFragment pF = new PerformanceFragment();
        fT.add(R.id.itemDashboard,pF,"dashBoard").commit();

    }

    @Override
    protected void onStart() {
        super.onStart();
        jumpToVisit();
    }

    /**
     * If an unfinished visit exists, CallActivity reopens at once with the data of the first call.
     * Organization visits pass all doctors of the calls; doctor visits pass one doctor and its
     * clinic.
     */
    private void jumpToVisit(){
        ArrayList<Call> calls = CallBusiness.ThereIsNotEndedVisit();
        Intent  activityIntent = new Intent(LandingActivity.this, CallActivity.class);

        if(calls!=null && calls.size()>0){
            Call call = calls.get(0);
            if(call.FKOrganizationID==null) {
                activityIntent.putExtra("Doctor", DoctorDAL.getDoctorByID(String.valueOf(call.FKDoctorID)));
                activityIntent.putExtra("ClinicId", call.FKDoctorClinic);
                activityIntent.putExtra("isOrganization", "0");
                activityIntent.putExtra("Organization", "0");
            }else {
                activityIntent.putExtra("CallDoctors", DoctorDAL.getDoctorOfCall(calls));
                activityIntent.putExtra("isOrganization", "1");
                activityIntent.putExtra("Organization", OrganizationDAL.getOrganizationByOrganizationID(call.FKOrganizationID));
            }
            activityIntent.putExtra("Calls", calls);

            activityIntent.putExtra("isPreCall", true);
            startActivity(activityIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.landing_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(isReceiverRegistered)
        {
            try{
                unregisterReceiver(uiUpdateBroadcastReceiver);
            }catch (IllegalArgumentException e){

            }
            isReceiverRegistered = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (super.onOptionsItemSelected(item))
            return true;

        switch(item.getItemId()) {


            case R.id.itemSyncAll:
                // onResume is called by hand to refresh the greeting and grid before the sync
                // starts; its receiver check keeps this from registering twice.
                onResume();
                RequestHandler.syncBoth(true, this);
                return true;

            case R.id.itemSyncBack:
                RequestHandler.syncBack(true, LandingActivity.this);

                return  true;
            case R.id.itemSyncPartial:
                RequestHandler.syncBothPartial(false, LandingActivity.this);

                return  true;


        }

        return false;
    }

    /**
     * Tracks registration so onPause and onDestroy unregister at most once; the catch of
     * IllegalArgumentException covers a receiver that is no longer registered.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Redraws the tiles when an ACTION_UPDATE_UI broadcast arrives while the activity is resumed.
     */
    private final BroadcastReceiver uiUpdateBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();

        if(isReceiverRegistered)
        {

            try
            {
                unregisterReceiver(uiUpdateBroadcastReceiver);
            }
            catch (IllegalArgumentException e)
            {

            }

            isReceiverRegistered = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateAndroidVersion();
        String fullName=SystemUserDAL.getSystemUserFullName();
        TextView user = (TextView)findViewById(R.id.user);
        user.setText("Welcome "+fullName);
        // adapter is created in onCreate through initGridView, which always runs before onResume,
        // so it is not null here.
        adapter.notifyDataSetChanged();

        // With no current employee the activity closes; the steps below still run in this call
        // because finish() does not return early.
        if(Utility.IsNullOrEmpty(Globals.currentEmployeeId))
            finish();

        // The flag is set before registering, and it is cleared again in onPause, so each resume
        // registers the receiver exactly once.
        if(!isReceiverRegistered)
        {
            isReceiverRegistered = true;
            registerReceiver(uiUpdateBroadcastReceiver, new IntentFilter(ACTION_UPDATE_UI));
        }

    }

    private void processSelection(int position) {
        if (countDownTimer != null)
            countDownTimer.cancel();

        // Any running countdown is cancelled first so it cannot fire after the user has already
        // left for another screen.
        Intent i = new Intent (this, activityArr[position]);

        // Positions 2 and 3 both open CustomerReqObjecActivity; only the FK_EntityID extra (8 or
        // 10) tells the two tiles apart, so the tile order in activityArr must match these
        // indices.
        if (position==2)
            i.putExtra("FK_EntityID", 8);
        else if(position==3)
            i.putExtra ("FK_EntityID", 10);

        //FLAG_ACTIVITY_CLEAR_TOP - If set, and the activity being launched is already running in the current task,
        //- then instead of launching a new instance of that activity,
        //- all of the other activities on top of it will be closed and this Intent
        //- will be delivered to the (now on top) old activity as a new Intent.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    @Override
    public void handleDownloadSuccess(String newVersionLocalPath)
    {
        OpenNewVersion(newVersionLocalPath);
    }

    @Override
    public void handleDownloadFailure()
    {
    }

    void OpenNewVersion(String location) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File fileLocation=new File(location);
        Uri path=null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = FileProvider.getUriForFile(this, "com.caltabex.pharmatool.provider", fileLocation);
        } else {
            path=Uri.fromFile(fileLocation);
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(path, "application/vnd.android.package-archive");
        startActivity(intent);


    }
}
