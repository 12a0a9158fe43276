package resto.front.payment;

import resto.db.DataClass;

/**
 * Who a payment of a payment type must be authorized for.
 */
@DataClass
public enum PaymentAuthorizationType {
    /** An employee, who the payment is put on. */
    EMPLOYEE
}
