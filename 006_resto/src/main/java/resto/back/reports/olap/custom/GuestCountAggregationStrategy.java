/*
 * Totals guest counts per report group, counting each order once and leaving out storned orders.
 * The query projection returns order ID, guest count and storned flag for each row.
 * transformResult turns storned rows into an empty pair and all others into an (order ID, count)
 * pair. collapse keeps one count per order ID and sums them. orderIdProperty must be set through a
 * setter before getProjection runs.
 */
package resto.back.reports.olap.custom;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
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
import resto.utils.Aggregators;
import resto.utils.ColumnType;
import resto.utils.ComparablePair;
import resto.utils.math.Decimal;

/**
 * Стратегия получения количества гостей из заказа.
 * Количество гостей каждого заказа учитывается один раз, сторнированные заказы не учитываются.
 */
public class GuestCountAggregationStrategy extends AbstractPropertyFieldStrategy<ComparablePair<Guid, Decimal>, ComparablePair<Guid, Decimal>, PropertyField> implements FieldAggregationStrategy<ComparablePair<Guid, Decimal>, ComparablePair<Guid, Decimal>, BigDecimal> {

    /**
     * Position of the storned flag in a result row; it matches the third column added in
     * getProjection, after the order ID and the guest count.
     */
    private static final int IS_STORNED_INDEX = 2;
    /**
     * Свойство для извлечения идентификатора заказа из результата запроса
     */
    private Property<Guid> orderIdProperty;

    /**
     * Свойство для извлечения признака сторнированности заказа
     */
    private Property<Boolean> stornedProperty = new Property<>("order.storned");

    protected GuestCountAggregationStrategy() {}

    protected GuestCountAggregationStrategy(String id, PropertyField field, ColumnType columnType) {
        super(id, field, columnType, null);
    }

    public Property<Guid> getOrderIdProperty() {
        return orderIdProperty;
    }

    public void setOrderIdProperty(Property<Guid> orderIdProperty) {
        this.orderIdProperty = orderIdProperty;
    }

    /**
     * Configuration shortcut that wraps a plain property name into a Property.
     */
    public void setOrderIdPropertyName(String propertyName) {
        this.orderIdProperty = new Property<>(propertyName);
    }

    @Override
    public TypedProjection<ComparablePair<Guid, Decimal>> getProjection(ReportBuilder reportBuilder) {
        final ProjectionList projectionList = Projections.projectionList();
        // getOrderIdProperty() is dereferenced here, so a strategy with no order ID property set
        // fails at this point.
        projectionList.add(getOrderIdProperty().groupBy());
        projectionList.add(getProperty().groupBy());
        projectionList.add(getStornedProperty().groupBy());

        return new TypedProjection<ComparablePair<Guid, Decimal>>() {
            @Override
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public ComparablePair<Guid, Decimal> transformResult(List<Object> resultColumns) {
                // если заказ сторнирован, то возвращаем пустую пару
                if (Boolean.TRUE.equals(resultColumns.get(IS_STORNED_INDEX))) {
                    // The null pair marks a row to skip, since collapse drops any pair with a null
                    // part.
                    return new ComparablePair<Guid, Decimal>(null, null);
                }
                return new ComparablePair<Guid, Decimal>(
                        ((Guid) resultColumns.get(0)),
                        ((Decimal) resultColumns.get(1)));
            }
        };
    }

    @Override
    public BigDecimal collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                               @NotNull Collection<ComparablePair<Guid, Decimal>> values, boolean isSummary) {

        Map<Guid, Decimal> orderGuestNumMap = new HashMap<>();
        for (ComparablePair<Guid, Decimal> pair : values) {
            if(pair.getFirst() == null || pair.getSecond() == null)
                continue;
            // put overwrites, so an order seen in several rows adds its count once and keeps the
            // last value read. For example, (o1, 2), (o1, 2), (o2, 3) gives {o1: 2, o2: 3} and a
            // total of 5.
            orderGuestNumMap.put(pair.getFirst(), pair.getSecond());
        }
        return Aggregators.SUM_DECIMAL.aggregate(orderGuestNumMap.values()).toBigDecimal();
    }

    public Property<Boolean> getStornedProperty() {
        return stornedProperty;
    }
}
