/*
 * Names preset report periods, each of which turns into a date interval on request. Every constant
 * except CUSTOM works out its bounds from the current system date in the default time zone, so
 * results change from day to day. Lower bounds are midnight of the first day. Upper bounds are
 * midnight of the first day after the period, handed to betweenIncludingLower.
 */
package resto.back.reports.olap;

import java.util.Date;

import org.joda.time.LocalDate;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.front.CafeSetup;
import resto.index.IntervalCriteria;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum DatePeriod implements LocalizableName {
    /**
     * Has no fixed range, so callers must check for CUSTOM and supply their own dates instead of
     * calling getIntervalCriteria.
     */
    CUSTOM {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            throw RestoException.format("Cannot get period for custom type.");
        }
    },
    OPEN_PERIOD {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            // Reads the period start from the global cafe setup, so that setup must be loaded
            // before this is called.
            LocalDate periodStartDate = new LocalDate(CafeSetup.getCafe().getPeriodStartDate());
            LocalDate now = new LocalDate();

            // Ends at tomorrow's midnight so all of today is inside the open period.
            return IntervalCriteria.betweenIncludingLower(periodStartDate.toDate(), now.plusDays(1).toDate());
        }
    },
    TODAY {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            LocalDate tomorrow = now.plusDays(1);

            return IntervalCriteria.betweenIncludingLower(now.toDate(), tomorrow.toDate());
        }
    },
    YESTERDAY {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            LocalDate lastDay = now.minusDays(1);

            // Runs from yesterday's midnight up to today's midnight.
            return IntervalCriteria.betweenIncludingLower(lastDay.toDate(), now.toDate());
        }
    },
    CURRENT_WEEK {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            // In Joda's ISO chronology day 1 is Monday, so weeks run Monday to Sunday; on a Sunday
            // this still returns the Monday six days earlier.
            LocalDate firstDateOfWeek = now.withDayOfWeek(1);
            LocalDate lastDateOfWeek = firstDateOfWeek.plusWeeks(1);

            return IntervalCriteria.betweenIncludingLower(firstDateOfWeek.toDate(), lastDateOfWeek.toDate());
        }
    },
    CURRENT_MONTH {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            LocalDate firstDateOfMonth = now.withDayOfMonth(1);
            // Despite the name this is the first day of the next month, which serves as the upper
            // bound.
            LocalDate lastDateOfMonth = firstDateOfMonth.plusMonths(1);

            return IntervalCriteria.betweenIncludingLower(firstDateOfMonth.toDate(), lastDateOfMonth.toDate());
        }
    },
    CURRENT_YEAR {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            LocalDate firstDateOfYear = now.withDayOfYear(1);
            // The first day of next year, which serves as the upper bound.
            LocalDate lastDateOfYear = firstDateOfYear.plusYears(1);

            return IntervalCriteria.betweenIncludingLower(firstDateOfYear.toDate(), lastDateOfYear.toDate());
        }
    },
    LAST_WEEK {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            LocalDate firstDayThisWeek = now.withDayOfWeek(1);
            // The Monday seven days before this week's Monday; this week's Monday is the upper
            // bound, so the interval covers exactly seven days.
            LocalDate firstDayLastWeek = firstDayThisWeek.minusWeeks(1);

            return IntervalCriteria.betweenIncludingLower(firstDayLastWeek.toDate(), firstDayThisWeek.toDate());
        }
    },
    LAST_MONTH {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            LocalDate firstDayThisMonth = now.withDayOfMonth(1);
            // On any day of a month this gives the first of the previous month, and the range ends
            // at the first of the current month.
            LocalDate firstDayLastMonth = firstDayThisMonth.minusMonths(1);

            return IntervalCriteria.betweenIncludingLower(firstDayLastMonth.toDate(), firstDayThisMonth.toDate());
        }
    },
    LAST_YEAR {
        @Override
        public IntervalCriteria<Date> getIntervalCriteria() {
            LocalDate now = new LocalDate();
            LocalDate firstDayThisYear = now.withDayOfYear(1);
            LocalDate firstDayLastYear = firstDayThisYear.minusYears(1);

            return IntervalCriteria.betweenIncludingLower(firstDayLastYear.toDate(), firstDayThisYear.toDate());
        }
    };

    /**
     * Returns the interval for this period, computed again on every call from the clock.
     */
    public abstract IntervalCriteria<Date> getIntervalCriteria();
}
