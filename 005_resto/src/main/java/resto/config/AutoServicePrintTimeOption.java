package resto.config;

import resto.db.DataClassEntityField;

/**
 * When the service cheque is printed by itself on payment of an order in a restaurant section.
 */
@DataClassEntityField
public enum AutoServicePrintTimeOption {
    /** The service cheque is not printed on payment. */
    NEVER
}
