/*
 * Exception for an entity whose orderId has no matching OrderPaymentEvent. The message is built
 * from the id and the referring entity, and the id is kept for callers.
 */
package resto;

import resto.db.Guid;

public class MissingOrderIdException extends RestoException
{
    /**
     * Lets callers read the missing id through getOrderId without parsing the message.
     */
    private Guid orderId;

    private static final String MESSAGE_FORMAT =
            "OrderPaymentEvent with orderId %s was not found. " +
            "The following entity refers to that orderId: %s";

    public MissingOrderIdException(Guid orderId, Object entityWithOrderId)
    {
        super(Err.RMS_52419_2, null, MESSAGE_FORMAT, new Object[] {orderId, entityWithOrderId});
        this.orderId = orderId;
    }

    public Guid getOrderId()
    {
        return orderId;
    }
}
