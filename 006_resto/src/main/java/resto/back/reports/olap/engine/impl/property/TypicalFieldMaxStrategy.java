/*
 * Computes the maximum of a comparable field in two places: the query projection asks the property
 * for its typed maximum, and collapse merges already loaded values using a natural ordering.
 */
package resto.back.reports.olap.engine.impl.property;

import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedProjection;

/**
 * Типичная стратегия поиска максимума для сравнимых полей.
 */
public class TypicalFieldMaxStrategy<TProj extends Comparable<? super TProj>>
        extends AbstractPropertyFieldStrategy<TProj, TProj, PropertyField<TProj>>
        implements FieldAggregationStrategy<TProj, TProj, TProj> {

    private final Ordering<TProj> ordering;

    public TypicalFieldMaxStrategy() {
        // Nulls sort first, so they lose to any real value: for values null, 3 and 7 the result is
        // 7, and null comes back only when every value is null.
        ordering = Ordering.natural().nullsFirst();
    }

    @Override
    public TypedProjection<TProj> getProjection(ReportBuilder builder) {
        return getProperty().typedMax();
    }

    @Override
    protected ComparableProperty<TProj> getProperty() {
        // The property must be a ComparableProperty, or this cast throws.
        return (ComparableProperty<TProj>)super.getProperty();
    }

    @Nullable
    @Override
    public TProj collapse(
            @NotNull ReportBuilder builder,
            @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
            @NotNull Collection<TProj> values,
            boolean isSummary) {
        // Guava's max throws on an empty collection; the group key and summary flag are ignored.
        return ordering.max(values);
    }
}
