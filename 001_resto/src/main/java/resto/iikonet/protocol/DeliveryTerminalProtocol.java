package resto.iikonet.protocol;

/**
 * Протокол для взаимодействия с терминалом оформления доставки
 */
public enum DeliveryTerminalProtocol implements IikoBizProtocol {

    /** Протокол старой версии плагина */
    ZERO_VERSION(0, "Protocol of old plugin version"),

    /** Версия протокола - 1 */
    BASIC(1, "Basic"),

    /** Поддержка заказов без клиента  */
    NULLABLE_CUSTOMER(2, "NullableCustomer"),
    /**
     * A new version goes above this line with the next integer.
     */
    ;

    /** версия протокола */
    private final int version;

    /**
     * A readable name, kept alongside the numeric version.
     */
    private final String name;

    /**
     * The version is stored apart from ordinal(), so reordering constants does not change the
     * numbers sent.
     */
    DeliveryTerminalProtocol(int version, String name) {
        this.name = name;
        this.version = version;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * The explicit version: ZERO_VERSION is 0, BASIC is 1 and NULLABLE_CUSTOMER is 2.
     */
    public int getVersion() {
        return version;
    }
}
