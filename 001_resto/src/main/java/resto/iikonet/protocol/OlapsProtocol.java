package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена OLAP выборками */
public enum OlapsProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /** Поддержка предустановленных выборок */
    PRESETS("Presets");

    /**
     * The wire name; PRESETS is the current level used by IikoBizExchangeProtocols.
     */
    private final String name;

    OlapsProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the constructor string unchanged.
     */
    @Override
    public String getName() {
        return name;
    }
}
