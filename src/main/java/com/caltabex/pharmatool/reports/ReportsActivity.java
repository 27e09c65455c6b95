package com.caltabex.pharmatool.reports;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ListView;

import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.activities.BaseActivity;
import com.caltabex.pharmatool.reports.fragments.DailyReportFragment;
import com.caltabex.pharmatool.reports.fragments.DayAnalysisFragment;
import com.caltabex.pharmatool.reports.fragments.PerformanceFragment;
import com.caltabex.pharmatool.util.AppLocaleDatePickerDialog;
import com.caltabex.pharmatool.util.ListViewUtil;

import java.util.Calendar;

/**
 * The reports screen: a side list opens the daily visit report, the day analysis or the
 * performance report. The reports add their own menus (filters, period and employees); this
 * screen adds the date range of the daily report, which it hands to the report as the result
 * DATE_RANGE_REQUEST with the Calendars FromDate and ToDate.
 */
public class ReportsActivity extends BaseActivity {

    public static final int DATE_RANGE_REQUEST = 78245;

    private static final String[] TAGS = {"DailyReport", "DayAnalysis", "Performance"};

    private int currentPage = -1;
    private Calendar fromDate;
    private Calendar toDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);

        fromDate = Calendar.getInstance();
        fromDate.set(Calendar.DAY_OF_MONTH, 1);
        toDate = Calendar.getInstance();

        ListView menuList = (ListView) findViewById(R.id.lvReportsMenu);
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1,
                getResources().getStringArray(R.array.reportsSideMenu)));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPage(position);
            }
        });

        if (savedInstanceState == null) {
            ListViewUtil.clickFirstRow(menuList);
        } else {
            currentPage = savedInstanceState.getInt("page", 0);
            menuList.setItemChecked(currentPage, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", currentPage);
    }

    private void showPage(int position) {
        if (position == currentPage)
            return;
        ((ListView) findViewById(R.id.lvReportsMenu)).setItemChecked(position, true);
        Fragment fragment;
        switch (position) {
            case 1:
                fragment = new DayAnalysisFragment();
                break;
            case 2:
                fragment = new PerformanceFragment();
                break;
            default:
                fragment = new DailyReportFragment();
                break;
        }
        currentPage = position;
        getFragmentManager().beginTransaction().replace(R.id.reportsContainer, fragment, TAGS[position]).commit();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reports, menu);
        getMenuInflater().inflate(R.menu.customer, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem dateRange = menu.findItem(R.id.itemDateRange);
        if (dateRange != null)
            dateRange.setVisible(currentPage == 0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemDateRange) {
            pickFromDate();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the first day, then the last day, then hands the range to the daily report.
     */
    private void pickFromDate() {
        new AppLocaleDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar from = Calendar.getInstance();
                from.set(year, month, dayOfMonth);
                pickToDate(from);
            }
        }, fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH), fromDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickToDate(final Calendar from) {
        Calendar initial = toDate.before(from) ? from : toDate;
        DatePickerDialog dialog = new AppLocaleDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar to = Calendar.getInstance();
                to.set(year, month, dayOfMonth);
                applyDateRange(from, to);
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(from.getTimeInMillis());
        dialog.show();
    }

    /**
     * Gives the range to the daily report as its DATE_RANGE_REQUEST result.
     */
    void applyDateRange(Calendar from, Calendar to) {
        fromDate = from;
        toDate = to;
        Fragment daily = getFragmentManager().findFragmentByTag(TAGS[0]);
        if (daily == null)
            return;
        Intent data = new Intent();
        data.putExtra("FromDate", from);
        data.putExtra("ToDate", to);
        daily.onActivityResult(DATE_RANGE_REQUEST, RESULT_OK, data);
    }
}
