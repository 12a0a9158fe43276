/*
 * Counts orders for an OLAP report cell, weighting each order by its divisions value.
 * getProjection groups rows by the field's property and the order's divisions, and turns each row
 * into an (id, divisions) pair. collapse gathers the distinct ids per divisions value. For each
 * value it adds the number of ids divided by that value, and it returns the sum as a BigDecimal.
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

import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.AbstractPropertyFieldStrategy;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.Guid;
import resto.db.hibernate.Property;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;
import resto.utils.ComparablePair;
import resto.utils.math.Decimal;

public class OrderCountAggregationStrategy
        extends AbstractPropertyFieldStrategy<ComparablePair<Guid, Integer>,
        ComparablePair<Guid, Integer>, PropertyField>
        implements FieldAggregationStrategy<ComparablePair<Guid, Integer>, ComparablePair<Guid, Integer>, BigDecimal> {

    private Property<Integer> divisionsProperty = new Property<>("order.divisions");

    protected OrderCountAggregationStrategy() {
    }

    protected OrderCountAggregationStrategy(
            String id, PropertyField property, ColumnType columnType) {
        super(id, property, columnType, null);
    }

    @Override
    public TypedProjection<ComparablePair<Guid, Integer>> getProjection(ReportBuilder reportBuilder) {
        final ProjectionList projectionList = Projections.projectionList();
        projectionList.add(getProperty().groupBy());
        projectionList.add(getDivisionsProperty().groupBy());

        return new TypedProjection<ComparablePair<Guid, Integer>>() {
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public ComparablePair<Guid, Integer> transformResult(List<Object> resultColumns) {
                // Column 0 is the property added first to the projection list and column 1 is the
                // divisions, matching the add order above.
                return new ComparablePair((Guid) resultColumns.get(0), (Integer) resultColumns.get(1));
            }
        };
    }

    @Override
    public BigDecimal collapse(
            @NotNull ReportBuilder reportBuilder,
            @NotNull final Map<FieldGroupStrategy, Comparable> groupKey,
            @NotNull Collection<ComparablePair<Guid, Integer>> values,
            final boolean isSummary) {

        // Keyed by divisions value, so each distinct id is counted once per value before dividing.
        // Unlike the storned-aware strategy, no null filter is applied to the pairs here.
        final Multimap<Decimal, Guid> countMap = HashMultimap.create();

        for (ComparablePair<Guid, Integer> value : values) {
            countMap.put(Decimal.valueOf(value.getSecond()), value.getFirst());
        }

        Decimal count = Decimal.ZERO;
        for (Map.Entry<Decimal, Collection<Guid>> entry : countMap.asMap().entrySet()) {
            Decimal orderCount = Decimal.valueOf(entry.getValue().size());
            Decimal divisor = entry.getKey();
            // Each divisions group contributes its share. For example, 4 distinct ids with
            // divisions 2 give 4/2 = 2, and 3 ids with divisions 1 give 3, for a total of 5. An
            // empty input returns 0.
            count = count.add(orderCount.divide(divisor));
        }

        return count.toBigDecimal();
    }

    public Property<Integer> getDivisionsProperty() {
        return divisionsProperty;
    }

    public void setDivisionsProperty(Property<Integer> divisionsProperty) {
        this.divisionsProperty = divisionsProperty;
    }
}
