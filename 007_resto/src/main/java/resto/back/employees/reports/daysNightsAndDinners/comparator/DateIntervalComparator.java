/*
 * Orders date intervals by start date ascending; two intervals with the same start compare as
 * equal whatever their ends.
 */
package resto.back.employees.reports.daysNightsAndDinners.comparator;

import java.util.Comparator;

import resto.utils.DateInterval;

public class DateIntervalComparator implements Comparator<DateInterval> {

    @Override
    public int compare(DateInterval o1, DateInterval o2) {
        return o1.getDateFrom().compareTo(o2.getDateFrom());
    }
}
