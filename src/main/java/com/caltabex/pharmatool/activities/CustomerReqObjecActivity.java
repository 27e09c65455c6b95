/*
 * Shows a left-hand status menu beside a fragment that lists items for the chosen status. The
 * entity id from the launching intent picks the menu's labels, icons and status codes, and the
 * page title. onCreate reads the id, then builds the menu, which also sets the starting status.
 * Only then does it create the fragment with that id and status, unless one tagged "hi" already
 * exists. Each menu tap turns the tapped row into a status code and passes it to the fragment,
 * while the sync callbacks do nothing.
 */
package com.caltabex.pharmatool.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.CustomArrayAddapterTextAndImage;
import com.caltabex.pharmatool.CustomerRequestCommentObjective.CustomerReqCommentObjFragment;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.SyncFramework.SyncTask;
import com.caltabex.pharmatool.SyncFramework.SyncingActivity;
import com.caltabex.pharmatool.business.PharmaConstants;

public class CustomerReqObjecActivity extends BaseActivity implements SyncingActivity   {

    /**
     * Used as the key both for the intent extra read in onCreate and for the argument handed to
     * the fragment.
     */
    public static final String setting="FK_EntityID";
    private int FK_EntityID;
    private int selectedStatus;
    private ListView leftMenu;
    private String[] menuArray;
    private CustomerReqCommentObjFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_customer_req_objec);
        try
        {
            // With no extras bundle this throws and finish() is called, but finish() only
            // schedules closing. The rest of onCreate still runs with FK_EntityID left at 0, which
            // gives the customer request menu and the error title.
            FK_EntityID=getIntent().getExtras().getInt(setting);
        }catch(Exception ex)
        {
            finish();
        }


        // Must run before the fragment is built, because it sets selectedStatus, which is passed
        // below as InitialStatus.
        initLeftMenu();
        setTitle(getPageTitile());
        // When the activity is re-created, the fragment manager restores the fragment under this
        // tag, so no second copy is added. The restored fragment keeps the arguments it was first
        // given.
        fragment=(CustomerReqCommentObjFragment)getFragmentManager().findFragmentByTag("hi");
        if(fragment==null) {
            fragment=new CustomerReqCommentObjFragment();
            Bundle args=new Bundle();
            args.putInt(setting,FK_EntityID);
            args.putInt("Fragment_Place",5);
            args.putInt("InitialStatus",selectedStatus);
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().add(R.id.fragmentContainer,fragment,"hi").commit();
        }
    }

    private void initStatusArrays(){
        // Entity 10 uses the objective status labels, and any other value uses the customer
        // request labels.
        if (FK_EntityID==10)
            menuArray=getResources().getStringArray(R.array.ObjectiveReqStatus);
        else
            menuArray=getResources().getStringArray(R.array.CustReqStatus);
    }

    private void initLeftMenu() {

        int[] statusMapArray;
        int []iconArray;
        initStatusArrays();
        // The label, icon and code arrays are parallel by position: row i shows menuArray[i] with
        // iconArray[i] and selects statusMapArray[i]. They must keep the same order and count,
        // which is three for objectives and five otherwise.
        if(FK_EntityID==10) {
            iconArray = new int[]{R.drawable.pending,
                    R.drawable.approved_icon,
                    R.drawable.cancelled};

            statusMapArray=new int[]{
                    PharmaConstants.CustomerObjectiveStatus.Open.code,
                    PharmaConstants.CustomerObjectiveStatus.Completed.code,
                    PharmaConstants.CustomerObjectiveStatus.Cancelled.code
            };
        }
        else {
            iconArray=new int[]{R.drawable.draft,
                    R.drawable.pending,
                    R.drawable.approved_icon,
                    R.drawable.rejected,
                    R.drawable.cancelled};
            statusMapArray=new int[]{
                    PharmaConstants.CustomerFieldStatus.Draft.code,
                    PharmaConstants.CustomerFieldStatus.Pending.code,
                    PharmaConstants.CustomerFieldStatus.Approved.code,
                    PharmaConstants.CustomerFieldStatus.Rejected.code,
                    PharmaConstants.CustomerFieldStatus.Cancelled.code
            };
        }
        CustomArrayAddapterTextAndImage addapter = new CustomArrayAddapterTextAndImage(this,menuArray,iconArray);
        leftMenu = (ListView) findViewById(R.id.leftMenu);
        leftMenu.setAdapter(addapter);
        addapter.notifyDataSetChanged();

        // The first code is the default, Open for entity 10 and Draft otherwise. It matches row 0,
        // which is checked below.
        selectedStatus = statusMapArray[0];
        final int[] statusArr = statusMapArray;
        leftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, with entity 8, tapping row 3 selects the Rejected code before the
                // fragment is told.
                selectedStatus = statusArr[position];
                CustomerReqObjecActivity.this.refreshList();
            }
        });
        // This only marks the row and fires no click, so the fragment gets its first status from
        // its arguments instead.
        leftMenu.setItemChecked(0,true);

    }
    private void refreshList(){
        // fragment is always assigned in onCreate before the menu can be tapped.
        fragment.onStatuschanged(selectedStatus);
    }

    private int getPageTitile(){
        int pageTitle = R.string.error;
        // 8 gives the customer requests title, 10 gives the objectives title, and anything else
        // keeps the error string.
        switch(FK_EntityID){
            case 8: pageTitle = R.string.CustomerReqs;
                break;
            case 10: pageTitle = R.string.Cusobjectives;
                break;

        };
        return pageTitle;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void handleSyncResult() {

    }

    @Override
    public void handleSyncSuccess(SyncTask.TaskType taskType) {

    }

    @Override
    public void handleSyncFailure(SyncTask.TaskType taskType) {

    }
}
