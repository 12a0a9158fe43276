package resto.iikonet.protocol;

/** Протокол для обмена с плагином для обмена данными о сотрудниках */
public enum EmployeesDataProtocol implements IikoBizProtocol {
    /** Базовый */
    BASIC("Basic"),

    /** Личные отчеты сотрудника */
    PERSONAL_REPORT("PersonalReport"),
    /**
     * The separate semicolon keeps appending a level a one-line change.
     */
    ;

    /**
     * The protocol string for the employee data exchange.
     */
    private final String name;

    EmployeesDataProtocol(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
