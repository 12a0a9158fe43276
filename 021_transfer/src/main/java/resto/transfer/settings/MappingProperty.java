package resto.transfer.settings;

/**
 * A named value that a mapping strategy of mapping-config.xml gives the transfer.
 */
public class MappingProperty {
    /**
     * Both fields stay null until the configuration sets them through the setters.
     */
    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
