package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена сотрудниками организации */
public enum OrganizationUsersProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic");

    /**
     * The only level is BASIC, so this always returns "Basic".
     */
    private final String name;

    OrganizationUsersProtocol(String name) {
        this.name = name;
    }

    /**
     * Returns the declared protocol string.
     */
    @Override
    public String getName() {
        return name;
    }
}
