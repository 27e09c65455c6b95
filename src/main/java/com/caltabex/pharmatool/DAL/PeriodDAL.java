/*
 * Resolves reporting periods from the local database by date: the current period, the period
 * holding a given date, or all periods overlapping a range. It also derives day counts and display
 * names from them. Lookups pass a SQL WHERE fragment to the entity's loadByQuery, and date()
 * comparisons ignore time of day. getCurrentPeriod feeds the day-count and position helpers, and
 * the range lookup feeds the name joiner.
 */
package com.caltabex.pharmatool.DAL;

import android.util.Log;

import com.caltabex.pharmatool.DAL.Objects.Period;
import com.caltabex.pharmatool.MyApplication;
import com.caltabex.pharmatool.R;
import com.caltabex.pharmatool.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class PeriodDAL {

    public static Period getCurrentPeriod() {
        // SQLite evaluates date('now') in UTC, so near midnight this can select a different period
        // than the local calendar date would.
        String query = "date('now') BETWEEN date(FromDate) AND date(ToDate)";
        // If periods overlap, first() takes a single match; callers treat a null result as no
        // current period.
        Period period = (Period) new Period().loadByQuery(query).first();
        return period;
    }

    public static long getDurationInDays(){
        Period currentPeriod = getCurrentPeriod();
        if(currentPeriod == null)
            return 0;
        Date currentDate = new Date();
        Date startDate = currentPeriod.FromDate;
        // Raw UTC milliseconds with truncation, so 36 hours after FromDate gives 1 day.
        long diff = currentDate.getTime() - startDate.getTime();
        return TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static double getNoOfPeriodDays(Period period){

        Period currentPeriod = getCurrentPeriod();
        if(currentPeriod == null)
            return 0;
        Date startDate = period.FromDate;
        Date endDate = period.ToDate;
        TimeZone timeZone = TimeZone.getDefault();
        // Each end is shifted by its own local offset so a daylight-saving hour doesn't truncate a
        // day away. The +1 makes the count inclusive: the 1st to the 30th of a month is 29 + 1 =
        // 30 days.
        long diff = (endDate.getTime() + timeZone.getOffset(endDate.getTime()))
                - (startDate.getTime() + timeZone.getOffset(startDate.getTime()));
        return 1 + TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }

    public static Period getPeriodFromDate(Date date){
        // The date becomes a quoted literal through DateUtil.formatDBDate and is compared the same
        // way as in getCurrentPeriod.
        String query = "date('" +DateUtil.formatDBDate(date) + "') BETWEEN date(FromDate) AND date(ToDate)";
        Period period = (Period) new Period().loadByQuery(query).first();
        return period;
    }

    /**
     * Matches by PeriodID and falls back to index 0 when the current period is not in the list.
     */
    public static int getCurrentPeriodPos(ArrayList<Period> periods){
        Period currentPeriod = getCurrentPeriod();
        for (int i = 0; i < periods.size(); i++) {
            Period period = periods.get(i);
            if(currentPeriod.PeriodID.equals(period.PeriodID))
                return i;
        }
        return 0;
    }

    public static Period getPeriodByID(Integer periodId){
        return (Period) new Period().loadByPrimaryKey2(periodId);
    }

    public static ArrayList<Period> getPeriodsInDateRange(Date startDate, Date endDate){
        if(startDate == null || endDate == null)
            return null;
        String startDateStr = DateUtil.formatDBDate(startDate);
        String endDateStr = DateUtil.formatDBDate(endDate);
        // Together the four tests catch every period overlapping the range. A range of Mar 10 to
        // Apr 5 picks up a Mar 1–31 period by the first test and an Apr 1–30 period by the second.
        String query = String.format( "( Date('%s') BETWEEN FromDate and ToDate)\n" +
                "or\n" +
                "(Date('%s') BETWEEN FromDate and ToDate) or\n" +
                "( FromDate BETWEEN Date('%s') and Date('%s')) or\n" +
                "( ToDate BETWEEN Date('%s') and Date('%s'))",startDateStr, endDateStr, startDateStr, endDateStr, startDateStr, endDateStr);

        Log.i("perquer",query);
        ArrayList<Period> periods = new Period().loadByQuery(query);
        return periods;
    }

    public static String getPeriodsNamesInDateRangeAsString(Date startDate, Date endDate){

        Log.i("asdasd",startDate + "sdsd   " + endDate);

        ArrayList<Period> periods = getPeriodsInDateRange(startDate,endDate);
        Log.i("perrr", (periods == null ? 0 : periods.size())  +"");
        StringBuilder stringBuilder = new StringBuilder("");
        // A null or empty result yields the localized no-period text.
        if(periods == null || periods.size() == 0){
             stringBuilder = new StringBuilder(MyApplication.getStringRes(R.string.noPeriod));
        } else{
            for(Period period : periods){
                stringBuilder.append(period.PeriodName);
                stringBuilder.append("/");
            }
            // Names are joined with slashes and the trailing one is removed, so Jan and Feb give
            // Jan/Feb.
            int index = stringBuilder.lastIndexOf("/");
            if(index > 0 && index < stringBuilder.length()){
                stringBuilder.deleteCharAt(index);
            }
        }

        return stringBuilder.toString();
    }
}
