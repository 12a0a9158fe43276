package resto.front.payment;

import resto.db.DataClass;

/**
 * Where the payments of a type are processed: only by the front (internal), only outside (by the
 * one that sends the order), or either way.
 */
@DataClass
public enum PaymentProcessingType {
    INTERNAL,
    EXTERNAL,
    /**
     * This is also what PaymentType reports when its processing type is not set.
     */
    BOTH
}
