package resto.iikonet.protocol;

/**
 * Протокол для обмена с плагином для  обмена пользовательскими событий из BackOffice
 */
public enum EventsProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic");

    /**
     * The single supported level's wire name, "Basic".
     */
    private final String name;

    EventsProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the string given in the constructor unchanged.
     */
    @Override
    public String getName() {
        return name;
    }
}
