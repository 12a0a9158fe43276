package resto.back.accounting;

/**
 * Whether a payment is printed on a fiscal cheque; NO_PAYMENT for an order without payment.
 */
public enum FiscalOperationType {
    FISCAL,
    NOT_FISCAL,
    /**
     * Neither fiscal nor not fiscal: the order has no payment at all.
     */
    NO_PAYMENT
}
