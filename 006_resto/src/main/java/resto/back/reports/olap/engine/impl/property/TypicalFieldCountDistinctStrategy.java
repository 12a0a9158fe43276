package resto.back.reports.olap.engine.impl.property;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.TypedProjection;

/**
 * Типичная стратегия подсчёта различных непустых значений поля (например, уникальных заказов).
 */
public class TypicalFieldCountDistinctStrategy<TProj extends Comparable<? super TProj>>
        extends AbstractPropertyFieldStrategy<TProj, TProj, PropertyField<TProj>>
        implements FieldAggregationStrategy<TProj, TProj, Integer> {

    @Override
    public TypedProjection<TProj> getProjection(ReportBuilder builder) {
        // each value is a group of the query, so that the values are counted after it
        return getProperty().typedGroupValue();
    }

    /**
     * Counts the values gathered for one group key. A summary row is counted the same way, since
     * isSummary is not read.
     */
    @NotNull
    @Override
    public Integer collapse(
            @NotNull ReportBuilder builder,
            @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
            @NotNull Collection<TProj> values,
            boolean isSummary) {
        // Nulls are dropped and equal values count once, so a, a, b, null gives 2. The long count
        // is narrowed to int.
        return (int) values.stream().filter(Objects::nonNull).distinct().count();
    }
}
