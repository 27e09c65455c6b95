/*
 * Builds the left-hand section menu of the call screen and passes row clicks to the hosting
 * CallActivity as tab indexes. Seven public flags ending in "Visible" decide which sections
 * appear. handleAdapterSetting drops the titles and icons of hidden sections so rows stay aligned,
 * and it gives the adapter the call's objective and comment counts. The flags survive recreation
 * by reflection: onSaveInstanceState writes each declared field whose name ends in "Visible" under
 * that name, and refreshFields reads them back before the list is rebuilt.
 */
package com.caltabex.pharmatool.call.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caltabex.pharmatool.Adapters.LeftMenuCallDetailsAdapter;
import com.caltabex.pharmatool.DAL.CallCommentDAL;
import com.caltabex.pharmatool.DAL.CallObjectiveDAL;
import com.caltabex.pharmatool.DAL.Objects.Call;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.call.CallActivity;
import com.caltabex.pharmatool.util.KeyboardUtil;
import com.caltabex.pharmatool.util.ListViewUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class LeftCallMenuFragment extends Fragment
{
    private ListView lvMenu;
    public Call lastCall;
    public boolean eventsVisible = true;
    public boolean lastCallPagesVisible = true;
    public boolean productsVisible = true;
    public boolean samplesVisible = true;
    public boolean signatureVisible = true;
    public boolean surveysVisible = true;
    public boolean surveysForAccountVisible = true;

    /**
     * Index of the products tab: 3 when the last-call pages are shown, otherwise 1.
     */
    public int getProductFragmentPosition()
    {
        if (lastCallPagesVisible)
            return 3;
        return 1;
    }

    private void initList()
    {
        if(getView() == null) {
            return;
        }

        lvMenu = (ListView) getView().findViewById(R.id.lvCallMenu);

        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Hides the keyboard before switching tabs. The row position in the shortened menu
                // is passed on unchanged as the tab index.
                KeyboardUtil.hideKeyboard2(getActivity());
                ((CallActivity) getActivity()).tabClicked(position);
            }
        });
        LeftMenuCallDetailsAdapter thisAdapter = handleAdapterSetting(lastCall);
        ListViewUtil.clickFirstRow(lvMenu);

        thisAdapter.notifyDataSetChanged();
    }

    private LeftMenuCallDetailsAdapter handleAdapterSetting(Call call)
    {
        ArrayList<String> menuTitles = new ArrayList<String>(Arrays.asList(getActivity().getResources().getStringArray(R.array.callMenu)));
        // Ten icons in menu order. A hidden section's icon is set to -1 and then squeezed out.
        int[] iconsArray = { R.drawable.info, R.drawable.product, R.drawable.giveways_black, R.drawable.surveys_black,
                R.drawable.surveys_black, R.drawable.events_black, R.drawable.signature_black, R.drawable.customer_req,
                R.drawable.comments_black, R.drawable.objective_black };

        if (!signatureVisible)
        {
            iconsArray[6] = -1;
        }
        if (!eventsVisible)
        {
            iconsArray[5] = -1;
        }
        if (!surveysForAccountVisible)
        {
            iconsArray[4] = -1;
        }
        if (!surveysVisible)
        {
            iconsArray[3] = -1;
        }
        if (!samplesVisible)
        {
            iconsArray[2] = -1;
        }
        if (!productsVisible)
        {
            iconsArray[1] = -1;
        }

        // Compacts the array in place and keeps the order. Its length stays ten, so the trailing
        // slots keep stale entries. Example: with only the signature hidden, slot 6 gets
        // customer_req, slot 7 gets comments, slot 8 gets objective, and slot 9 still holds
        // objective.
        int index = 0;
        for (int i = 0; i < iconsArray.length; i++)
            if (iconsArray[i] != -1)
            {
                iconsArray[index] = iconsArray[i];
                index++;
            }

        LeftMenuCallDetailsAdapter thisAdapter = new LeftMenuCallDetailsAdapter(getActivity(), menuTitles,
                CallObjectiveDAL.getCallObjectiveCount(call), CallCommentDAL.getLastCallCommentsCount(call), iconsArray);
        lvMenu.setAdapter(thisAdapter);

        // Titles are removed from the highest index down. Each removal then leaves the lower
        // indexes still to be removed where they were. Going upward would shift them and remove
        // the wrong titles.
        if (!signatureVisible)
        {
            thisAdapter.remove(thisAdapter.getItem(6));
        }
        if (!eventsVisible)
        {
            thisAdapter.remove(thisAdapter.getItem(5));
        }
        if (!surveysForAccountVisible)
        {
            thisAdapter.remove(thisAdapter.getItem(4));
        }
        if (!surveysVisible)
        {
            thisAdapter.remove(thisAdapter.getItem(3));
        }
        if (!samplesVisible)
        {
            thisAdapter.remove(thisAdapter.getItem(2));
        }
        if (!productsVisible)
        {
            thisAdapter.remove(thisAdapter.getItem(1));
        }

        thisAdapter.notifyDataSetChanged();
        return thisAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The flags are restored before the list is built, so a recreated menu hides the same
        // sections.
        if (savedInstanceState != null)
        {
            refreshFields(savedInstanceState);
        }
        initList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.left_callmenu_fragment, container, false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Each field whose name ends in Visible is written as a boolean. A non-boolean field with
        // that ending would throw IllegalArgumentException, which is only logged.
        Field[] fields = this.getClass().getDeclaredFields();

        for (Field cls : fields)
            if (cls.getName().endsWith("Visible"))
            {
                try
                {
                    outState.putBoolean(cls.getName(), cls.getBoolean(this));
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
            }
    }

    private void refreshFields(Bundle savedInstanceState)
    {
        Field[] fields = this.getClass().getDeclaredFields();

        for (Field cls : fields)
            if (cls.getName().endsWith("Visible"))
            {
                try
                {
                    // A flag missing from the bundle reads as false, which hides that section.
                    cls.setBoolean(this, savedInstanceState.getBoolean(cls.getName()));
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
    }

    public void setSelectedTab(int i)
    {
        // Ignored until initList has found the list view.
        if(lvMenu == null) {
            return;
        }
        lvMenu.setItemChecked(i, true);
    }

    public void notifyDoctorChanged(Call call)
    {
        // Rebuilds the adapter with the counts for the given call. The lastCall field is left as
        // it was.
        handleAdapterSetting(call);
    }
}
