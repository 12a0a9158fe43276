package resto.back.accounting;

/**
 * Kind of operation a payment transaction makes on an order.
 */
public enum TransactionTypeOperation {
    PAYMENT,
    /**
     * A prepayment and its return are kept apart from a plain PAYMENT.
     */
    PREPAY,
    PREPAY_RETURN,
    STORNED,
    NO_PAYMENT
}
