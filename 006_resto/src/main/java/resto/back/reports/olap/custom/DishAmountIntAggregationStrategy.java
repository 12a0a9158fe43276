/*
 * Sums dish amounts per report group and guards against one record being counted with conflicting
 * amounts. getProjection makes the query return each record ID with its amount, transformResult
 * wraps each row into a SeparatedDecimalValue keyed by that ID, and collapse adds up the amounts
 * of one group after checking the keys.
 */
package resto.back.reports.olap.custom;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.AbstractPropertyFieldStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.hibernate.TypedProjection;
import resto.utils.ComparablePair;

/**
 * Стратегия подсчета общего количества блюд.
 * Значение выбирается вместе с идентификатором записи, при схлопывании значения суммируются,
 * при этом каждый ключ должен встретиться не более одного раза.
 */
public class DishAmountIntAggregationStrategy extends
        AbstractPropertyFieldStrategy<SeparatedDecimalValue, SeparatedDecimalValue, PropertyField> implements
        FieldAggregationStrategy<SeparatedDecimalValue, SeparatedDecimalValue, BigDecimal> {

    @Override
    public TypedProjection<SeparatedDecimalValue> getProjection(ReportBuilder reportBuilder) {
        final ProjectionList projectionList = Projections.projectionList();
        // Grouping by the record ID first keeps the rows of different records apart, so column 0
        // is the ID and column 1 is the amount that transformResult reads back.
        projectionList.add(Entity.ID.groupBy());
        projectionList.add(getProperty().groupBy());
        return new TypedProjection<SeparatedDecimalValue>() {
            @Override
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public SeparatedDecimalValue transformResult(List<Object> resultColumns) {
                return SeparatedDecimalValue.newPartFrom(
                        ((Guid) resultColumns.get(0)),
                        "0",
                        ((BigDecimal) resultColumns.get(1)));

            }
        };
    }

    @Override
    public BigDecimal collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                               @NotNull Collection<SeparatedDecimalValue> values, boolean isSummary) {

        // HashMultimap keeps a set of values per key, so an equal amount arriving twice for one
        // record is stored and counted once. A second, different amount for the same key throws.
        final Multimap<ComparablePair<Guid, String>, BigDecimal> countMap = HashMultimap.create();

        for (SeparatedDecimalValue pair: values) {
            countMap.put(pair.getFirstStrict(), pair.getSecondStrict());
            if (countMap.get(pair.getFirstStrict()).size() > 1) {
                throw RestoException.format(
                    "Wrong scaling for ItemSaleEvent: key: %s, values: %s",
                    pair.getFirstStrict(), countMap.get(pair.getFirstStrict()));
            }
        }

        // Example: (g1, 2), (g2, 3), (g1, 2) sums to 5, while adding (g1, 3) fails the check
        // above. No values give BigDecimal.ZERO. BigDecimal equality counts scale, so 2 and 2.0
        // under one key also throw.
        return countMap.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
