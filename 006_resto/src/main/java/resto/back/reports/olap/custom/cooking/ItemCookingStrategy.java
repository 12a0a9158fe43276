/*
 * Builds a grouping projection that reads a column or expression of the ItemCookingEvent row
 * linked to the current sale item. It does this with a correlated subselect whose single ? is
 * paired with ItemSaleEvent.ID, and the result has the configured type.
 */
package resto.back.reports.olap.custom.cooking;

import java.util.Collections;

import org.hibernate.type.Type;

import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.AbstractSubSelectStrategy;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.compatibility.ItemCookingEvent;
import resto.db.hibernate.FunctionProperty;
import resto.db.hibernate.TypedProjection;

public class ItemCookingStrategy<P extends Comparable<? super P>, R extends Comparable<? super R>>
        extends AbstractSubSelectStrategy<P, R>
        implements FieldGroupStrategy<P, R> {

    ItemCookingStrategy() {
    }

    public ItemCookingStrategy(String selection, Type type) {
        super(selection, type);
    }

    @Override
    public TypedProjection<P> getProjection(ReportBuilder reportBuilder) {
        // %<s reuses the table name, so a selection x yields (select x from ItemCookingEvent where
        // ItemCookingEvent.saleItemId = ?).
        FunctionProperty<P> fProperty = new FunctionProperty<P>(
                String.format(
                        "(select %s from %s where %<s.saleItemId = ?)",
                        getSelection(),
                        ItemCookingEvent.class.getSimpleName()),
                Collections.singletonList(ItemSaleEvent.ID),
                getType());
        return fProperty.typedGroupValue();
    }

}
