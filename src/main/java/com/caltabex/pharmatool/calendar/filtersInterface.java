package com.caltabex.pharmatool.calendar;

import com.caltabex.pharmatool.DAL.Objects.Classification;
import com.caltabex.pharmatool.DAL.Objects.ClinicGroup;
import com.caltabex.pharmatool.DAL.Objects.GeographicalArea;
import com.caltabex.pharmatool.DAL.Objects.Speciality;

/**
 * Filter choices of NewCalendar/CustomerListFragment, handed to its host activity, which reloads
 * the customer list with them. A null selection means "all".
 */
public interface filtersInterface {
    void empFilterSelection(int position);

    void classificationFilterSelection(Classification classification);

    void typeFilterSelection(int position);

    void areaFilterSelection(GeographicalArea area);

    void specialityFilterSelection(Speciality speciality);

    void clinicSelection(ClinicGroup clinicGroup);

    void custNameFilter(String custName);
}
