/*
 * Counts orders for an OLAP report cell while leaving out storned ones. getProjection groups query
 * rows by the field's property, the order's divisions and its storned flag. It turns each row into
 * an (id, divisions) pair, or into a pair of two nulls when the row is storned. collapse then
 * receives all pairs for one group key, drops the null ones and counts the distinct (divisions,
 * id) combinations. The index constants tie the result columns to the order in which the three
 * group-by projections are added.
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

public class OrderAvgChequeCountAggregationStrategy
        extends AbstractPropertyFieldStrategy<ComparablePair<Guid, Integer>,
        ComparablePair<Guid, Integer>, PropertyField>
        implements FieldAggregationStrategy<ComparablePair<Guid, Integer>, ComparablePair<Guid, Integer>, BigDecimal> {

    /**
     * These are the positions of the result columns. They must follow the order of the add calls
     * in getProjection, so reordering those calls means changing these values too.
     */
    public static final int ID_INDEX = 0;
    public static final int DIVISIONS_INDEX = 1;
    public static final int IS_STORNED_INDEX = 2;

    private Property<Integer> divisionsProperty = new Property<>("order.divisions");
    private Property<Boolean> stornedProperty = new Property<>("order.storned");

    protected OrderAvgChequeCountAggregationStrategy() {
    }

    protected OrderAvgChequeCountAggregationStrategy(
            String id, PropertyField property, ColumnType columnType) {
        super(id, property, columnType, null);
    }

    @Override
    public TypedProjection<ComparablePair<Guid, Integer>> getProjection(ReportBuilder reportBuilder) {
        final ProjectionList projectionList = Projections.projectionList();
        projectionList.add(getProperty().groupBy());
        projectionList.add(getDivisionsProperty().groupBy());
        projectionList.add(getStornedProperty().groupBy());

        return new TypedProjection<ComparablePair<Guid, Integer>>() {
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public ComparablePair<Guid, Integer> transformResult(List<Object> resultColumns) {
                // Storned rows are mapped to a pair of nulls here and are discarded later by the
                // null filter in collapse.
                if (Boolean.TRUE.equals(resultColumns.get(IS_STORNED_INDEX))) {
                    return new ComparablePair(null, null);
                }
                return new ComparablePair((Guid) resultColumns.get(ID_INDEX), (Integer) resultColumns.get(DIVISIONS_INDEX));
            }
        };
    }

    @Override
    public BigDecimal collapse(
            @NotNull ReportBuilder reportBuilder,
            @NotNull final Map<FieldGroupStrategy, Comparable> groupKey,
            @NotNull Collection<ComparablePair<Guid, Integer>> values,
            final boolean isSummary) {

        // HashMultimap keeps one entry per distinct (key, value) pair, so an id repeated with the
        // same divisions value is counted once. An id seen with two different divisions values
        // lands under both keys and counts once under each.
        final Multimap<Decimal, Guid> countMap = HashMultimap.create();

        values
                .stream()
                .filter(pair -> pair.getFirst() != null && pair.getSecond() != null)
                .forEach(pair -> countMap.put(Decimal.valueOf(pair.getSecond()), pair.getFirst()));

        Decimal count = Decimal.ZERO;
        // Sums the sizes of the per-divisions id sets. For example, rows (A, 1), (B, 1) and (A, 1)
        // give one key holding two ids, so the result is 2. No rows give 0.
        for (Map.Entry<Decimal, Collection<Guid>> entry : countMap.asMap().entrySet()) {
            final Decimal orderCount = Decimal.valueOf(entry.getValue().size());
            count = count.add(orderCount);
        }

        return count.toBigDecimal();
    }

    public Property<Boolean> getStornedProperty() {
        return stornedProperty;
    }

    public Property<Integer> getDivisionsProperty() {
        return divisionsProperty;
    }

    public void setDivisionsProperty(Property<Integer> divisionsProperty) {
        this.divisionsProperty = divisionsProperty;
    }
}
