package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена клиентами */
public enum CustomersExchangeProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /** Поддержка анонимизации клиентов */
    CUSTOMER_ANONYMIZATION("CustomerAnonymization"),

    /** Поддержка тегов ошибок */
    ERROR_TYPE("ErrorType"),

    /** Возможность отсутствия телефона у клиента */
    EMPTY_CUSTOMER_PHONE("EmptyCustomerPhone"),

    /** Использует полноценные long ревизии и блокировку обмена при !isRevisionExchangeAvailable() */
    USE_LONG_REVISION("UseLongRevision");

    /**
     * The wire name; it is fixed per constant and never changes at runtime.
     */
    private final String name;

    /**
     * Each constant carries the exact protocol string, including capitalisation.
     */
    CustomersExchangeProtocol(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
