/*
 * Builds a grouping projection that reads a value from the Delivery row of the sale's order,
 * through a subselect whose single ? is paired with ItemSaleEvent.ORDER_ID. Subclasses override
 * getSelectFromDeliveryExpression to supply the selected expression; by default it is the
 * configured selection.
 */
package resto.back.reports.olap.custom.delivery;

import java.util.Collections;

import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;

import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractSubSelectStrategy;
import resto.back.sales.ItemSaleEvent;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.TypedProjection;
import resto.front.delivery.Delivery;

public class DeliveryStrategy<P extends Comparable<? super P>, R extends Comparable<? super R>>
        extends AbstractSubSelectStrategy<P, R>
        implements FieldGroupStrategy<P, R> {

    protected DeliveryStrategy() {
    }

    public DeliveryStrategy(String selection, Type type) {
        super(selection, type);
    }

    @NotNull
    @Override
    public TypedProjection<P> getProjection(ReportBuilder reportBuilder) {
        FunctionProperty<P> fProperty = new FunctionProperty<P>(
                String.format("(SELECT %s FROM %s WHERE %<s.orderId = ?)", getSelectFromDeliveryExpression(), Delivery.class.getSimpleName()),
                Collections.singletonList(ItemSaleEvent.ORDER_ID),
                getType());
        //noinspection Guava
        return fProperty.typedGroupValue();
    }

    protected String getSelectFromDeliveryExpression() {
        return getSelection();
    }
}
