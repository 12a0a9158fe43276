/*
 * Narrows DeliveryStrategy to a column of the Street row referenced by the delivery's
 * address_street_id. For example, selection name gives (select name from Street where id =
 * Delivery.address_street_id), nested inside the Delivery lookup by order id.
 */
package resto.back.reports.olap.custom.delivery;

import org.hibernate.type.Type;

import resto.front.address.Street;
import resto.front.delivery.Delivery;

public class StreetStrategy<P extends Comparable<? super P>, R extends Comparable<? super R>>
        extends DeliveryStrategy<P, R> {

    public StreetStrategy() {
    }

    public StreetStrategy(String selection, Type type) {
        super(selection, type);
    }

    @Override
    protected String getSelectFromDeliveryExpression() {
        String selection = String.format(
                "(select %s from %s where id = %s.address_street_id)",
                getSelection(),
                Street.class.getSimpleName(),
                Delivery.class.getSimpleName());
        return selection;
    }
}
