package resto.iikonet.protocol;

/**
 * Протокол для обмена с плагином для  обмена объявлениями из BackOffice
 */
public enum NoticesProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic");

    /**
     * The wire name of the only notices level.
     */
    private final String name;

    NoticesProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the fixed string "Basic" for BASIC.
     */
    @Override
    public String getName() {
        return name;
    }
}
