package com.caltabex.pharmatool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltabex.pharmatool.DAL.CallPlanDAL;
import com.caltabex.pharmatool.DAL.EmployeeCustomersDAL;
import com.caltabex.pharmatool.DAL.EmployeeLeaveDAL;
import com.caltabex.pharmatool.DAL.MessageDAL;
import com.caltabex.pharmatool.DAL.ShiftDAL;
import com.caltabex.pharmatool.DAL.Objects.Shift;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_ActiveEmployeeCustomers;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CallPlan;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_CurrentRepStockWithLot;
import com.caltabex.pharmatool.DAL.Objects.Views.VW_EmployeeLeave;
import com.caltabex.pharmatool.objects.CallPlanDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Issue 3: the DAL queries the jobs rest on, run against the schema the app created and the rows
 * the first sync brought from the seed.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void jobQueriesReturnTheSeededRows() throws Exception {
        Host.loggedIn();
        Date today = new Date();

        // calendar: the rep's plans and the month status (plan-0001 today is approved)
        List<VW_CallPlan> plans = CallPlanDAL.getAllCallPlans("1");
        assertEquals(List.of("plan-0001", "plan-0002", "plan-0003"),
                plans.stream().map(p -> p.CallPlanID).sorted().collect(Collectors.toList()));
        assertEquals("Dr. Lina Khoury", plans.stream().filter(p -> p.CallPlanID.equals("plan-0001")).findFirst().get().CustomerName);
        CallPlanDetails month = CallPlanDAL.getCallPlanDetails(today);
        assertEquals(Integer.valueOf(2), month.Status);
        assertTrue(month.CustCount > 0);

        // shifts, in time order
        ArrayList<Shift> shifts = ShiftDAL.getAllShifts();
        assertEquals(List.of("Morning", "Evening"), shifts.stream().map(s -> s.ShiftName).collect(Collectors.toList()));

        // add-plan customer list: the doctors of this period, less the one planned today
        String where = EmployeeCustomersDAL.constCustomerQuery(shifts.get(0), today, "", EmployeeCustomersDAL.NOT_CHOSEN,
                null, 0, null, null, null, null, null, null, null);
        List<String> doctors = new VW_ActiveEmployeeCustomers().loadByQuery(where).stream()
                .map(c -> ((VW_ActiveEmployeeCustomers) c).CustomerName).collect(Collectors.toList());
        assertTrue(doctors.toString(), doctors.contains("Dr. Samir Aziz"));
        assertFalse(doctors.toString(), doctors.contains("Dr. Lina Khoury"));

        // leaves: the approved training day ten days ago is in its month
        Calendar tenDaysAgo = Calendar.getInstance();
        tenDaysAgo.add(Calendar.DAY_OF_MONTH, -10);
        List<VW_EmployeeLeave> leaves = EmployeeLeaveDAL.getEmployeesLeaveInMonth("1", tenDaysAgo);
        assertTrue(leaves.stream().anyMatch(l -> "leave-0002".equals(l.EmployeeLeaveID)));

        // stock balance: 50 received of lot LOT-101, 2 given in call-0001
        List<VW_CurrentRepStockWithLot> stock = new VW_CurrentRepStockWithLot().loadByQuery("Quantity <> 0", null);
        VW_CurrentRepStockWithLot lot = stock.stream().filter(s -> "LOT-101".equals(s.LotNumber)).findFirst().get();
        assertEquals(Integer.valueOf(48), lot.Quantity);
        assertEquals(4, stock.size());

        // messages: one unread for the rep
        assertEquals(1, MessageDAL.getUnreadCount());
    }
}
