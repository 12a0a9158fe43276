/*
 * Defines the stop-lists protocol with only the BASIC variant; getName returns its stored name
 * "Basic".
 */
package resto.iikonet.protocol;

/** Протокол для обмена STOPLIST'ами */
public enum StopListsProtocol implements IikoBizProtocol {
    /** Базовый */
    BASIC("Basic");

    private final String name;

    StopListsProtocol(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
