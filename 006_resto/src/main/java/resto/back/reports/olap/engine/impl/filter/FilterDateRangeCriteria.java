/*
 * Date range filter that uses either explicit bounds from the range base class (CUSTOM period) or
 * a named period whose interval comes from DatePeriod. Building the database criterion and
 * matching in memory both branch on periodType the same way, so a non-custom period ignores any
 * stored bounds.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;

import java.util.Collection;
import java.util.Date;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.reports.olap.DatePeriod;
import resto.db.DataClass;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.index.IntervalCriteria;
import resto.utils.DateInterval;
import resto.utils.Exceptions;

/**
 * Filter criteria for Date
 */

@DataClass
public class FilterDateRangeCriteria extends FilterRangeCriteria<Date> {

    /**
     * Defaults to CUSTOM, so the no-arg and bound-taking constructors filter by their bounds.
     */
    @JsonProperty("periodType")
    @NotNull
    private DatePeriod periodType = DatePeriod.CUSTOM;

    public FilterDateRangeCriteria() {
    }

    /**
     * Создает критерий без значений с указанным типом периода
     * @param periodTypeParam тип периода
     * @throws RestoException если тип периода может иметь дополнительные параметры
     * (например, {@link DatePeriod#CUSTOM})
     */
    public FilterDateRangeCriteria(@NotNull DatePeriod periodTypeParam) {
        // CUSTOM is refused because it depends on explicit bounds, which this constructor does not
        // take.
        if (periodTypeParam == DatePeriod.CUSTOM) {
            throw RestoException.format("This constructor is allowed only for non-custom period types");
        }
        periodType = periodTypeParam;
    }

    public FilterDateRangeCriteria(@Nullable final Date from, final boolean includeLower, @Nullable final Date to, final boolean includeHigher) {
        super(from, includeLower, to, includeHigher);
    }

    public FilterDateRangeCriteria(@Nullable final Date from, @Nullable final Date to) {
        // Half-open by default: from is included and to is excluded, so back-to-back ranges do not
        // overlap.
        super(from, true, to, false);
    }

    public FilterDateRangeCriteria(final DateInterval interval, final boolean includeLower, final boolean includeHiger) {
        super(interval.getDateFrom(), includeLower, interval.getDateTo(), includeHiger);
    }

    /**
     * Applies the same half-open default to a DateInterval's bounds.
     */
    public FilterDateRangeCriteria(final DateInterval interval) {
        this(interval, true, false);
    }

    @Override
    @NotNull
    public <R> Criterion createCriterion(@NotNull final Property<R> property, @NotNull Function<Date, Collection<R>> inverseFunction) {
        // Non-comparable properties are refused before the period type is even checked.
        if (!(property instanceof ComparableProperty)) {
            throw Exceptions.illegalArgument("Only comparable property supported for filtering by range");
        }

        ComparableProperty<Date> comparableProperty = (ComparableProperty<Date>)property;
        if (periodType == DatePeriod.CUSTOM) {
            return super.createCriterion(property, inverseFunction);
        } else {
            // Named periods resolve their interval when called and always include the lower bound
            // and exclude the upper, whatever the stored inclusion flags say.
            final IntervalCriteria<Date> period = periodType.getIntervalCriteria();
            return comparableProperty.betweenIncludingLower(period.getFrom(), period.getTo());
        }
    }

    @Override
    public boolean apply(final Date value) {
        if (periodType == DatePeriod.CUSTOM) {
            return super.apply(value);
        } else {
            final IntervalCriteria<Date> period = periodType.getIntervalCriteria();
            // Uses the same interval as createCriterion, so in-memory and database filtering agree
            // for named periods.
            return IntervalCriteria.contains(period, value);
        }
    }

    @Override
    @NotNull
    public IntervalCriteria<Date> toDateIntervalCriteria() {
        // Gives the base-class bounds for CUSTOM, otherwise the named period's interval.
        return (periodType == DatePeriod.CUSTOM) ? toIntervalCriteria() : periodType.getIntervalCriteria();
    }

    @NotNull
    public DatePeriod getPeriodType() {
        return periodType;
    }

    public void setPeriodType(@NotNull DatePeriod periodType) {
        this.periodType = periodType;
    }


}
