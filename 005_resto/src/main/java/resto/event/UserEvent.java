/*
 * A concrete journal event stored with the dtype "UE". It holds a type string of up to 100
 * characters, the optional id of the user, and an ordered map of text attributes serialized as XML
 * into one column. The public constructor copies the given map into a new LinkedHashMap and keeps
 * its iteration order, while getAttributes returns the stored map itself, so changes made through
 * it change the event.
 */
package resto.event;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Event of the events journal: its type id (the EventType_ key without the prefix), the user who
 * caused it and its attributes as text.
 */
@Entity
@DiscriminatorValue("UE")
@AccessType("field")
public class UserEvent extends UserActionEvent {

    @Column(length = 100)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String type;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid userId;

    /**
     * The type parameters name the class and the field whose map is serialized. The map starts
     * empty, so an instance built by the no-argument constructor never has a null map.
     */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "UserEvent"),
            @Parameter(name = "fieldName", value = "attributes")
    })
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<String, String> attributes = new LinkedHashMap<>();

    @ConstructorWithoutArgs
    protected UserEvent() {
        // type stays null until the persistence layer fills it from the row.
        type = null;
    }

    public UserEvent(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull Date date,
                     @org.jetbrains.annotations.NotNull String type, @Nullable Guid userId,
                     @org.jetbrains.annotations.NotNull Map<String, String> attributes) {
        super(id, date);
        this.type = type;
        this.userId = userId;
        // Because of the copy, later changes to the caller's map do not reach the event, and the
        // attributes keep the caller's insertion order.
        this.attributes = new LinkedHashMap<>(attributes);
    }

    @org.jetbrains.annotations.NotNull
    public String getType() {
        return type;
    }

    @Nullable
    public Guid getUserId() {
        return userId;
    }

    @org.jetbrains.annotations.NotNull
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
