package resto.api.v1.events.dto;

import org.jetbrains.annotations.Nullable;

/**
 * An attribute of an event of the journal: its name, the kind of its value (the simple name of the
 * entity class it refers to, or "String") and the value as text.
 */
public class EventAttribute {
    private final String name;
    private final String type;
    @Nullable
    private final String value;

    /**
     * The fields are final; only value may be null.
     */
    public EventAttribute(String name, String type, @Nullable String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    @Nullable
    public String getValue() {
        return value;
    }
}
