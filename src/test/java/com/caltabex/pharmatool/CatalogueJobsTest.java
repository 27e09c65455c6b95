package com.caltabex.pharmatool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.caltabex.pharmatool.activities.OutsideProductsActivity;
import com.caltabex.pharmatool.dialogActivities.FullImageActivity;
import com.caltabex.pharmatool.events.OutsideEventsActivity;
import com.caltabex.pharmatool.products.fragments.SendPresentationsActivity;
import com.caltabex.pharmatool.views.DynamicEntListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Events by date, the product catalogue, presentations and images. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueJobsTest {

    @After
    public void tearDown() throws Exception {
        Host.stop();
    }

    private static List<String> rows(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    /** Shows product tab i and returns its page fragment once it has a view. */
    private static Fragment productTab(Activity products, int i) {
        ViewPager pager = products.findViewById(R.id.vpProduct);
        pager.setCurrentItem(i);
        String tag = "android:switcher:" + pager.getId() + ":" + i;
        Host.waitFor(() -> products.getFragmentManager().findFragmentByTag(tag) != null
                && products.getFragmentManager().findFragmentByTag(tag).getView() != null, 3_000);
        Fragment page = products.getFragmentManager().findFragmentByTag(tag);
        assertNotNull("product tab " + i, page);
        assertNotNull("product tab " + i + " has no view", page.getView());
        return page;
    }

    @Test
    public void eventTabsSplitEventsByDateAndShowTheChosenOne() throws Exception {
        Activity events = Host.openTile(Host.loggedIn(), 9);
        assertTrue(events instanceof OutsideEventsActivity);
        ViewPager pager = events.findViewById(R.id.viewPager);
        // past: started before today; current: today lies within it; future: starts today or later
        String[][] expected = {{"Diabetes workshop", "Hypertension week"}, {"Hypertension week"}, {"Cardiology symposium"}};
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            final int t = tab;
            Host.waitFor(() -> false, 300);
            ListView list = (ListView) ((Fragment) ((com.caltabex.pharmatool.events.EventsTabsAdapter) pager.getAdapter())
                    .getCurrentFragment()).getView().findViewById(R.id.outsideSideEventsListView);
            assertTrue(Host.waitFor(() -> rows(list).size() > 0, 5_000));
            assertEquals("tab " + t, java.util.Set.of(expected[t]), new java.util.HashSet<>(rows(list)));
            list.performItemClick(list.getChildAt(0), 0, 0);
            Host.waitFor(() -> false, 200);
            String first = rows(list).get(0);
            assertTrue(Host.visibleTexts(events).stream().filter(s -> s.equals(first)).count() >= 2);
        }
        // the screen is re-created while the first tab's events load
        pager.setCurrentItem(0);
        events.recreate();
        Host.waitFor(() -> false, 500);
    }

    @Test
    public void productCatalogueShowsEveryTabAndOpensImagesFullScreen() throws Exception {
        Activity products = Host.openTile(Host.loggedIn(), 10);
        assertTrue(products instanceof OutsideProductsActivity);
        ListView list = products.findViewById(R.id.lvProducts);
        assertEquals(List.of("Cardiovex", "Dermasoft", "Pedicalm"), rows(list));
        ViewPager pager = products.findViewById(R.id.vpProduct);
        assertEquals(7, pager.getAdapter().getCount());
        for (int i = 0; i < 7; i++) {
            productTab(products, i);
        }
        // competition outside a call: the product's rival and its company
        android.widget.ExpandableListView rivals = Host.find(productTab(products, 6).getView(), android.widget.ExpandableListView.class);
        assertEquals(1, rivals.getExpandableListAdapter().getGroupCount());
        assertTrue(Host.texts(rivals.getExpandableListAdapter().getGroupView(0, true, null, rivals)).contains("Cardiorival"));
        List<String> details = new ArrayList<>();
        for (int i = 0; i < rivals.getExpandableListAdapter().getChildrenCount(0); i++) {
            details.addAll(Host.texts(rivals.getExpandableListAdapter().getChildView(0, i, i == 0, null, rivals)));
        }
        String shown = String.join("|", details);
        assertTrue(shown, details.contains("Rival Labs") && details.contains("Once daily") && details.contains("Higher price"));
        // images: tap the first, the full-screen viewer opens on the product's images
        GridView images = productTab(products, 1).getView().findViewById(R.id.gvProductImages);
        assertEquals(1, images.getAdapter().getCount());
        images.performItemClick(images.getChildAt(0), 0, 0);
        Intent full = StartApp.nextScreen(products, 2_000);
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1, full.getIntExtra("id", 0));
        Activity viewer = StartApp.open(full);
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertTrue(Host.visibleTexts(viewer).contains("1.png"));
    }

    /** The next intent the activity started, system ones included. */
    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 3_000);
        return next[0];
    }

    /** Ticks the check box of row i in a checkable list. */
    private static void check(DynamicEntListView list, int i) {
        View row = list.getEntAdapter().getView(i, null, list);
        Host.find(row, CheckBox.class).performClick();
    }

    @Test
    public void presentationsOfTheProductOpenAsFileOrImage() throws Exception {
        Activity products = Host.openTile(Host.loggedIn(), 10);
        DynamicEntListView list = productTab(products, 3).getView().findViewById(R.id.lvPresentations);
        assertTrue(Host.waitFor(() -> list.getEntAdapter() != null && list.getEntAdapter().getCount() == 2, 5_000));
        String shown = String.join("|", Host.visibleTexts(products));
        assertTrue(shown, shown.contains("Cardiovex.pdf") && shown.contains("Cardiovex leaflet.png"));
        // only the product's active presentations
        assertFalse(shown.contains("Pedicalm.pdf") || shown.contains("Cardiovex 2019.pdf"));

        List<String> opened = new ArrayList<>();
        List<String> types = new ArrayList<>();
        for (int pos = 1; pos <= 2; pos++) {
            list.performItemClick(null, pos, pos);
            Intent view = started(products);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            opened.add(view.getDataString());
            types.add(view.getType());
        }
        assertTrue(types.toString(), types.contains("application/pdf"));
        assertTrue(opened.toString(), opened.contains("content://pharmatools.files/4"));
        assertTrue(opened.toString(), opened.stream().anyMatch(u -> u.startsWith("content://com.caltabex.pharmatool.provider/")
                && u.endsWith("1.pdf")));
    }

    @Test
    public void presentationsGoByEmailToTheChosenDoctors() throws Exception {
        Activity products = Host.openTile(Host.loggedIn(), 10);
        productTab(products, 3);
        // past the screen's one-second guard against double taps on the menu
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        shadowOf(products).clickMenuItem(R.id.itemSendPresentations);
        Intent next = StartApp.nextScreen(products, 3_000);
        assertEquals(SendPresentationsActivity.class.getName(), next.getComponent().getClassName());
        Activity send = StartApp.open(next);
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mail, filter);

        // nothing ticked: the page does not move on
        send.findViewById(R.id.btnOK).performClick();
        assertEquals(send.getString(R.string.at_least_one_presentation_must_be_selected), ShadowToast.getTextOfLatestToast());
        DynamicEntListView presentations = send.findViewById(R.id.lvPresentations);
        assertEquals(2, presentations.getEntAdapter().getCount());
        check(presentations, 0);
        check(presentations, 1);
        send.findViewById(R.id.btnOK).performClick();
        DynamicEntListView doctors = send.findViewById(R.id.lvDoctors);
        assertTrue(Host.waitFor(() -> doctors.getEntAdapter().getCount() >= 2, 5_000));
        check(doctors, 0);
        check(doctors, 1);
        send.findViewById(R.id.btnOK).performClick();

        Intent mailIntent = started(send);
        assertNotNull(ShadowToast.getTextOfLatestToast(), mailIntent);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mailIntent.getAction());
        assertTrue(mailIntent.getStringExtra(Intent.EXTRA_HTML_TEXT).contains("latest product presentations"));
        assertEquals(2, mailIntent.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
        ArrayList<Uri> files = mailIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());

        // one presentation's envelope opens on the doctors: OK sends nothing until a doctor is ticked
        DynamicEntListView rows = productTab(products, 3).getView().findViewById(R.id.lvPresentations);
        rows.getEntAdapter().getView(0, null, rows).findViewById(R.id.btnSendPresentation).performClick();
        Activity single = StartApp.open(StartApp.nextScreen(products, 3_000));
        single.findViewById(R.id.btnOK).performClick();
        assertEquals(single.getString(R.string.at_least_one_doctor_must_be_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(single).getNextStartedActivity());
        check(single.findViewById(R.id.lvDoctors), 0);
        single.findViewById(R.id.btnOK).performClick();
        assertArrayEquals(new String[]{"doctor1@clinic.test"}, started(single).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
