package resto.front.payment;

/**
 * Who a payment of a payment type must be authorized for.
 */
public enum PaymentAuthorizationType {
    /** An employee, who the payment is put on. */
    EMPLOYEE
}
