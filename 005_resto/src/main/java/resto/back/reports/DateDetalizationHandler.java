package resto.back.reports;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.hibernate.Hibernate;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.chain.corporation.DateFormatSettings;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedProjection;

/**
 * Splits dates into the periods of a date detalization (days, months, years). A period is named
 * by its end, the start of the next period, so that a query groups rows by that end.
 */
public class DateDetalizationHandler {

    /** Unit of the PostgreSQL date_trunc function; null for a single period without bounds. */
    @Nullable
    private final String unit;

    DateDetalizationHandler(@Nullable String unit) {
        this.unit = unit;
    }

    /**
     * A grouping projection of the end of the period of the date property, one column.
     */
    @NotNull
    public Projection getProjection(@NotNull DateFormatSettings dateSettings, @NotNull String dateProperty) {
        // Hibernate puts the root table alias in place of {alias} in SQL projections.
        String column = "{alias}." + dateProperty;
        // The unit is written into the SQL text and must be a date_trunc unit. Example for month:
        // a date of 15 March truncates to 1 March, and one month added gives 1 April, the period
        // end. A null unit gives every row null, so all rows form one group.
        String sql = unit == null
                ? "cast(null as timestamp)"
                : "date_trunc('" + unit + "', " + column + ") + interval '1 " + unit + "'";
        return HibernateUtil.sqlGroupProjection(sql, "period_end_" + dateProperty, Hibernate.TIMESTAMP);
    }

    /** Number of result columns of {@link #getProjection}. */
    public int getProjectionSize() {
        // Must match the number of columns getProjection adds. parseEndOfPeriod reads only one.
        return 1;
    }

    /** The end of the period read from the row at the column index. */
    @Nullable
    public Date parseEndOfPeriod(@NotNull Object[] row, int index, @NotNull DateFormatSettings dateSettings) {
        return toDate(row[index]);
    }

    /** The end of the period of the date property, as a grouping projection. */
    @NotNull
    public TypedProjection<Date> getTypedProjection(@NotNull DateFormatSettings dateSettings, @NotNull String dateProperty) {
        Projection projection = getProjection(dateSettings, dateProperty);
        // equals and hashCode rest on this key, so two projections of the same unit and property
        // are equal. For TOTAL_ONLY the unit part is the text null.
        String key = unit + ":" + dateProperty;
        return new TypedProjection<Date>() {
            @Override
            public void appendTo(ProjectionList projectionList) {
                projectionList.add(projection);
            }

            @Override
            public Date transformResult(List<Object> values) {
                return toDate(values.get(0));
            }

            @Override
            public boolean equals(Object obj) {
                // Any TypedProjection with the same toString text counts as equal, not only
                // instances of this class.
                return obj instanceof TypedProjection && obj.toString().equals(toString());
            }

            @Override
            public int hashCode() {
                return key.hashCode();
            }

            @Override
            public String toString() {
                return "periodEnd(" + key + ")";
            }
        };
    }

    /** Start of the period that holds the date. */
    @NotNull
    public Date getStartOfPeriod(@NotNull Date date, @NotNull DateFormatSettings dateSettings) {
        // The time of day is dropped. Example by month: 15 March 14:00 gives 1 March 00:00. DAY
        // and a null unit keep the day.
        return truncate(new LocalDate(date)).toDateTimeAtStartOfDay().toDate();
    }

    /**
     * The bounds of the periods between the dates, both included; for a single period, the two
     * dates themselves.
     */
    @NotNull
    public List<Date> getAllDates(@NotNull Date from, @NotNull Date to, @NotNull DateFormatSettings dateSettings) {
        List<Date> result = new ArrayList<>();
        if (unit == null) {
            result.add(from);
            result.add(to);
            return result;
        }
        LocalDate bound = truncate(new LocalDate(from));
        // A bound before from lies outside the range, so it moves up one unit. Example by month,
        // from 15 March: 1 March is skipped and 1 April comes first.
        if (bound.toDateTimeAtStartOfDay().toDate().before(from)) {
            bound = next(bound);
        }
        // to is included when it falls exactly on a bound. Example by month, 15 March to 1 June: 1
        // April, 1 May, 1 June. If from is after to, the list is empty.
        for (; !bound.toDateTimeAtStartOfDay().toDate().after(to); bound = next(bound)) {
            result.add(bound.toDateTimeAtStartOfDay().toDate());
        }
        return result;
    }

    @NotNull
    private LocalDate truncate(@NotNull LocalDate day) {
        if ("month".equals(unit)) {
            return day.withDayOfMonth(1);
        } else if ("year".equals(unit)) {
            return day.withDayOfYear(1);
        }
        // Day, and any unit other than month or year, leaves the day as it is.
        return day;
    }

    @NotNull
    private LocalDate next(@NotNull LocalDate bound) {
        if ("month".equals(unit)) {
            return bound.plusMonths(1);
        } else if ("year".equals(unit)) {
            return bound.plusYears(1);
        }
        // Day, and any unit other than month or year, steps one day.
        return bound.plusDays(1);
    }

    /** Dates read from the database are Timestamps; they are given back as plain dates. */
    @Nullable
    private static Date toDate(@Nullable Object value) {
        // A fresh java.util.Date is made because Timestamp.equals is false against a plain Date. A
        // non-Date value throws ClassCastException.
        return value == null ? null : new Date(((Date) Objects.requireNonNull(value)).getTime());
    }
}
