package resto.front;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;

/**
 * Кассовая смена, к которой относится событие или транзакция: её идентификатор и номер.
 */
@Embeddable
@AccessType("field")
public class CafeSessionProperties {

    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private Guid id;

    private int number;

    @ConstructorWithoutArgs
    protected CafeSessionProperties() {
        id = null;
    }

    public CafeSessionProperties(@org.jetbrains.annotations.NotNull Guid id, int number) {
        this.id = id;
        this.number = number;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return String.format("CafeSession{id=%s, number=%d}", id, number);
    }
}
