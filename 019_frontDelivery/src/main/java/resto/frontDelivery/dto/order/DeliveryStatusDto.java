/*
 * Lists the delivery states an order can be in.
 */
package resto.frontDelivery.dto.order;

import resto.db.DataClass;

@DataClass
public enum DeliveryStatusDto
{
    UNCONFIRMED, NEW, WAITING, ON_WAY, DELIVERED, CLOSED, CANCELLED;
}
