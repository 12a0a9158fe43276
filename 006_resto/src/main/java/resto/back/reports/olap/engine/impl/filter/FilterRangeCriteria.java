/*
 * Filters values lying between two optional borders, each of which may be inclusive or exclusive.
 * The same from, to and inclusion flags drive four paths. apply does an in-memory compareTo check,
 * and createCriterion builds a between restriction on a comparable property. The parameter-count
 * methods count only the non-null borders, and the two IntervalCriteria conversions hand the
 * borders to index code. validateDateValues checks the borders when the filtered column holds
 * dates. Null flags are read through isIncludeLow and isIncludeHigh, which default to an inclusive
 * low and an exclusive high.
 */
package resto.back.reports.olap.engine.impl.filter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.OlapFilterError;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.index.IntervalCriteria;
import resto.utils.ColumnType;
import resto.utils.DateUtils;
import resto.utils.Exceptions;

@DataClass
public class FilterRangeCriteria<T extends Comparable> extends FilterCriteria<T> {

    @JsonProperty("from")
    @Nullable
    private T from;

    @JsonProperty("to")
    @Nullable
    private T to;

    /**
     * Kept as a boxed Boolean so it can be absent; readers should use isIncludeLow or
     * isIncludeHigh rather than the raw getters.
     */
    @JsonProperty("includeLow")
    @DefaultBool(true)
    private Boolean includeLow;

    @JsonProperty("includeHigh")
    @DefaultBool(false)
    private Boolean includeHigh;

    @SuppressWarnings("UnusedDeclaration")
    public FilterRangeCriteria() {
    }

    /**
     * Unlike the field defaults, this constructor makes both borders exclusive, giving the open
     * interval (from;to).
     */
    public FilterRangeCriteria(final T from, final T to) {
        this(from, false, to, false);
    }

    public FilterRangeCriteria(@Nullable final T from, final boolean includeLow, @Nullable final T to, final boolean includeHigh) {
        this.from = from;
        this.to = to;
        this.includeLow = includeLow;
        this.includeHigh = includeHigh;
    }

    @Nullable
    public T getFrom() {
        return from;
    }

    public void setFrom(@Nullable final T from) {
        this.from = from;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    public Boolean getIncludeLow() {
        return includeLow;
    }

    public void setIncludeLow(final boolean includeLow) {
        this.includeLow = includeLow;
    }

    @SuppressWarnings("UnusedDeclaration")
    @Nullable
    public Boolean getIncludeHigh() {
        return includeHigh;
    }

    public void setIncludeHigh(final boolean includeHigh) {
        this.includeHigh = includeHigh;
    }

    /**
     * A missing flag counts as an inclusive low border, and isIncludeHigh below treats a missing
     * one as an exclusive high border, matching the DefaultBool annotations.
     */
    public boolean isIncludeLow() {
        return includeLow != null ? includeLow : true;
    }

    public boolean isIncludeHigh() {
        return includeHigh != null ? includeHigh : false;
    }

    @Nullable
    public T getTo() {
        return to;
    }

    public void setTo(@Nullable final T to) {
        this.to = to;
    }

    @Override
    public boolean apply(@Nullable final T input) {
        // A null input never falls inside a range, even when both borders are null.
        if (input == null) {
            return false;
        }
        // A null border means no limit on that side. With from=10 inclusive and to=20 exclusive,
        // 10 passes, 15 passes and 20 fails.
        return (from == null || (isIncludeLow() ? input.compareTo(getFrom()) >= 0 : input.compareTo(getFrom()) > 0))
                && (to == null || (isIncludeHigh() ? input.compareTo(getTo()) <= 0 : input.compareTo(getTo()) < 0));

    }

    @SuppressWarnings("unchecked")
    @NotNull
    @Override
    public <R> Criterion createCriterion(@NotNull final Property<R> property, @NotNull final Function<T, Collection<R>> inverseFunction) {
        // A range needs ordering, so any property that is not a ComparableProperty is rejected
        // with an IllegalArgumentException-style exception.
        if (!(property instanceof ComparableProperty)) {
            throw Exceptions.illegalArgument("Only comparable property supported for filtering by range");
        }
        final ComparableProperty comparableProperty = (ComparableProperty) property;
        // Each border must map to exactly one property value. getOnlyElement throws on an empty or
        // multi-element result, and requireNonNull throws if the function returns null.
        final Comparable transformedFrom = (Comparable) Iterables.getOnlyElement(Objects.requireNonNull(inverseFunction.apply(getFrom())));
        final Comparable transformedTo = (Comparable) Iterables.getOnlyElement(Objects.requireNonNull(inverseFunction.apply(getTo())));
        return comparableProperty.between(transformedFrom, isIncludeLow(), transformedTo, isIncludeHigh());
    }

    @Override
    public int getCriterionParametersCount() {
        return countParameters(from, to);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R> int getCriterionParametersCount(@NotNull Function<T, Collection<R>> inverseFunction) {
        // Borders that map to an empty collection count as absent, because the default of
        // getOnlyElement is null. For example, from=5 mapped to [5] and to mapped to [] give a
        // count of 1; two or more mapped values throw.
        final Object processedFrom = Iterables.getOnlyElement(Objects.requireNonNull(inverseFunction.apply(from)), null);
        final Object processedTo = Iterables.getOnlyElement(Objects.requireNonNull(inverseFunction.apply(to)), null);
        return countParameters(processedFrom, processedTo);
    }

    private static int countParameters(final @Nullable Object from, final @Nullable Object to) {
        return (from != null ? 1 : 0) + (to != null ? 1 : 0);
    }

    @Override
    public Set<OlapFilterError> validateDateValues(@NotNull FieldFilterStrategy<?, ?, FilterCriteria<T>> strategy) {
        final Set<OlapFilterError> result = Sets.newHashSet();

        final List<ColumnType> isDate = Lists.newArrayList(ColumnType.DATE, ColumnType.DATETIME);
        // Only DATE and DATETIME columns are validated; any other column type gets an empty error
        // set.
        if (!isDate.contains(strategy.getColumnType())) {
            return result;
        }

        final Date dateFrom = parseOlapDateField(getFrom());
        final Date dateTo = parseOlapDateField(getTo());

        switch (strategy.getColumnType()) {
            case DATE:
                // On a DATE column each non-null border must sit at the start of a day. Both
                // borders can fail, but the set holds the error once.
                for (final Date dt : Lists.newArrayList(dateFrom, dateTo)) {
                    if (dt != null && !DateUtils.isStartOfTheDay(dt)) {
                        result.add(OlapFilterError.DATE_TYPE_CONTAINS_TIME);
                    }
                }
                break;
            case DATETIME:
                // no errors here
                break;
            default:
                return result;
        }

        // Border errors are checked after the time-of-day check, so a result can hold
        // DATE_TYPE_CONTAINS_TIME plus one border error. Equal borders are an error unless both
        // are inclusive; with the default flags (inclusive low, exclusive high), from equal to to
        // reports BOTH_BORDERS_ARE_EQUAL.
        if (dateFrom != null && dateTo != null && Objects.equals(dateFrom, dateTo)) {
            if (!isIncludeLow() || !isIncludeHigh()) {
                result.add(OlapFilterError.BOTH_BORDERS_ARE_EQUAL);
                return result;
            }
        } else if (dateFrom != null && dateTo != null && dateFrom.compareTo(dateTo) > 0) {
            result.add(OlapFilterError.LEFT_BORDER_GREATER_THAN_RIGHT);
            return result;
        } else if (dateFrom == null && dateTo == null) {
            result.add(OlapFilterError.BOTH_BORDERS_ARE_NULL);
            return result;
        }

        return result;
    }

    /**
     * The inclusion flags are passed negated, so IntervalCriteria receives true in its second and
     * fourth arguments exactly when that border is exclusive.
     */
    @NotNull
    public IntervalCriteria<T> toIntervalCriteria() {
        //noinspection ConstantConditions
        return new IntervalCriteria<>(getFrom(), !isIncludeLow(), getTo(), !isIncludeHigh());
    }

    @NotNull
    public IntervalCriteria<Date> toDateIntervalCriteria() {
        // Same conversion as toIntervalCriteria, but the borders are first parsed to Date; a null
        // border stays null.
        final Date dateFrom = parseOlapDateField(getFrom());
        final Date dateTo = parseOlapDateField(getTo());
        //noinspection ConstantConditions
        return new IntervalCriteria<>(dateFrom, !isIncludeLow(), dateTo, !isIncludeHigh());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FilterRangeCriteria that = (FilterRangeCriteria) o;

        if (from != null ? !from.equals(that.from) : that.from != null) return false;
        if (includeHigh != null ? !includeHigh.equals(that.includeHigh) : that.includeHigh != null) return false;
        if (includeLow != null ? !includeLow.equals(that.includeLow) : that.includeLow != null) return false;
        if (to != null ? !to.equals(that.to) : that.to != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = from != null ? from.hashCode() : 0;
        result = 31 * result + (to != null ? to.hashCode() : 0);
        result = 31 * result + (includeLow != null ? includeLow.hashCode() : 0);
        result = 31 * result + (includeHigh != null ? includeHigh.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Brackets follow the effective flags. The defaults with from=10 and to=20 print
        // "[10;20)", and missing borders print "null".
        return (isIncludeLow() ? '[' : '(') + String.valueOf(getFrom()) + ';' + String.valueOf(getTo()) + (isIncludeHigh() ? ']' : ')');
    }
}
