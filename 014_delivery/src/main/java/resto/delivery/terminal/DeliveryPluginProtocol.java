package resto.delivery.terminal;

/**
 * What the delivery plugin of a front terminal can do, by the version of the exchange protocol
 * that brought it: a terminal supports the features up to the protocol version it registered with
 * ({@link DeliveryTerminal#isProtocolSupported}).
 */
public enum DeliveryPluginProtocol {
    /** Card and credit payments besides cash and loyalty cards. */
    BASIC(1),
    SELF_SERVICE(2),
    /** Orders split by cash registers (with a source order). */
    MULTIPLE_CASH_REGISTERS(3),
    DELIVERY_DURATION_TIME(4),
    /** The terminal numbers orders itself, one after another. */
    DELIVERY_NUMBER_SEQUENT(5),
    /** Unconfirmed orders, and delivered orders closed by splitting. */
    STATUSES_CONFIRMATION_AND_DELIVERED_WITH_CLOSED_SPLIT(6),
    MARKETING_SOURCE(7),
    /** Authorization of the customer in the loyalty system. */
    CORPIT_SERVICE(8),
    ORDER_LOCATION(9),
    /** Several guests in an order, the order split between them. */
    DELIVERY_ORDER_GUESTS(10),
    IIKONET_SIMPLE_AUTHORIZATION_AND_MARKETING_CAMPAIGNS(11),
    /** Payments by outside payment systems, write-offs and vouchers. */
    EXTERNAL_PAYMENT_SYSTEMS_WRITEOFF_AND_VOUCHER_SUPPORT(12),
    /** Employees sent as objects, not by id only. */
    EXCHANGE_BY_DTOS(13),
    /** The terminal leaves the events of its orders to the server. */
    DELIVERY_FRONT_EVENTS_GENERATION(14),
    ORDER_TYPE(15),
    /** The workload of the kitchen and couriers sent with each exchange. */
    DELAY_PREDICTION(16),
    IIKO_CARD_5(17),
    MULTI_DISCOUNTS(18),
    /** Orders without a customer. */
    NULLABLE_CUSTOMER(19),
    /** Combos and payments by loyalty cards of the newer program. */
    IIKO_CARD_51(20),
    /** Separate consents to notifications and to the processing of personal data. */
    PDP_NEW_CONSENTS(21),
    UAE_ADDRESSING_SYSTEM_INCREASE_DETAILS_LENGTH(22);

    /**
     * A terminal of version v supports every constant whose version is v or less. For example,
     * version 12 supports BASIC through EXTERNAL_PAYMENT_SYSTEMS_WRITEOFF_AND_VOUCHER_SUPPORT but
     * not EXCHANGE_BY_DTOS (13). Terminals store plain numbers, so existing values must never be
     * renumbered or reused.
     */
    private final int version;

    DeliveryPluginProtocol(int version) {
        this.version = version;
    }

    /** The protocol version that brought the feature. */
    public int getVersion() {
        return version;
    }
}
