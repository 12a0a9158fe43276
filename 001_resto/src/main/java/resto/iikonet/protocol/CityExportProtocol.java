package resto.iikonet.protocol;

/** Протокол для обмена с "Cityexport" */
public enum CityExportProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic"),

    /**
     * Учет ревизий, поддержка инкрементального обновления, получение изменений со стороны iiko.BizServer, оффсет
     * в первом запросе.
     */
    REVISIONS("Revisions"),

    /**
     * A new level goes above this semicolon; constants are listed in ascending order of
     * capability.
     */
    ;

    private final String name;

    CityExportProtocol(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
