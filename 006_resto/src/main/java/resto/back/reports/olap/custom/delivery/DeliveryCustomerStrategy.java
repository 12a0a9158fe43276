/*
 * Narrows DeliveryStrategy to a column of the Customer row whose id matches the delivery's
 * customerId. For example, selection name gives (SELECT name FROM Customer WHERE id =
 * Delivery.customerId), which DeliveryStrategy then nests in its lookup by order id.
 */
package resto.back.reports.olap.custom.delivery;

import org.hibernate.type.Type;

import resto.front.customer.Customer;
import resto.front.delivery.Delivery;

public class DeliveryCustomerStrategy<P extends Comparable<? super P>, R extends Comparable<? super R>>
        extends DeliveryStrategy<P, R> {

    public DeliveryCustomerStrategy() {
    }

    public DeliveryCustomerStrategy(String selection, Type type) {
        super(selection, type);
    }

    @Override
    protected String getSelectFromDeliveryExpression() {
        return String.format("(SELECT %s FROM %s WHERE id = %s.customerId)", getSelection(), Customer.class.getSimpleName(), Delivery.class.getSimpleName());
    }
}
