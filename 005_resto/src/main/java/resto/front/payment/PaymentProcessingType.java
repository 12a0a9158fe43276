package resto.front.payment;

/**
 * Where the payments of a type are processed: only by the front (internal), only outside (by the
 * one that sends the order), or either way.
 */
public enum PaymentProcessingType {
    INTERNAL,
    EXTERNAL,
    BOTH
}
