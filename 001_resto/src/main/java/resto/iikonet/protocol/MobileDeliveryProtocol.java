package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена данными для мобильной доставки */
public enum MobileDeliveryProtocol  implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic");

    /**
     * The wire name of the mobile delivery protocol level.
     */
    private final String name;

    MobileDeliveryProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the fixed protocol string.
     */
    @Override
    public String getName() {
        return name;
    }
}
