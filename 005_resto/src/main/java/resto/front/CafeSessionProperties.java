/*
 * Embeddable value naming the cash session of an event or transaction: its id, its number and,
 * optionally, its group. Hibernate stores its fields as columns of the owning entity and reads
 * them directly through field access. The id is mapped by GuidType and the group by
 * ReferenceEntityType. There are no setters, so a value keeps what its constructor gave it.
 * Equality and hashing use all three fields, so two values match only when session, number and
 * group all match.
 */
package resto.front;

import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.config.Group;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * Кассовая смена, к которой относится событие или транзакция: её группа, идентификатор и номер.
 */
@Embeddable
@AccessType("field")
public class CafeSessionProperties {

    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private Guid id;

    private int number;

    /** Группа, в которой открыта смена. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Group group;

    @ConstructorWithoutArgs
    protected CafeSessionProperties() {
        // Used when Hibernate builds the value; the id stays null until the loaded columns are
        // written into the fields.
        id = null;
    }

    public CafeSessionProperties(@org.jetbrains.annotations.NotNull Guid id, int number) {
        this.id = id;
        this.number = number;
    }

    public CafeSessionProperties(@Nullable Group group, @org.jetbrains.annotations.NotNull Guid id, int number) {
        this(id, number);
        this.group = group;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    @Nullable
    public Group getGroup() {
        return group;
    }

    @Override
    public String toString() {
        // The group is left out, so two sessions that differ only by group print the same text.
        return String.format("CafeSession{id=%s, number=%d}", id, number);
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CafeSessionProperties that = (CafeSessionProperties) o;
        return Objects.equals(id, that.id)
                && number == that.number
                && Objects.equals(group, that.group);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal values hash alike.
        return Objects.hash(id, number, group);
    }
}
