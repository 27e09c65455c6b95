package com.caltabex.pharmatool.events;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentPagerAdapter;

import com.caltabex.pharmatool.R;

/**
 * The three event tabs: past, current and future events, in the order ListOfEventsFragment reads
 * its selectedTab argument (0 past, 1 current, 2 future).
 */
public class EventsTabsAdapter extends FragmentPagerAdapter {

    private final int[] titles = new int[]{R.string.pastEvents, R.string.currentEvents, R.string.futureEvents};
    private final Context context;
    private final EventsTabsI hoster;
    private Fragment currentFragment;

    public EventsTabsAdapter(FragmentManager fm, Context context, EventsTabsI hoster) {
        super(fm);
        this.context = context;
        this.hoster = hoster;
    }

    @Override
    public Fragment getItem(int position) {
        return ListOfEventsFragment.createInstance(hoster, position);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(titles[position]);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentFragment = (Fragment) object;
    }

    /**
     * The page the pager shows now; null until the pager has set its first primary page.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
