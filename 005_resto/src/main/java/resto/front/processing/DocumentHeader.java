package resto.front.processing;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.config.Conception;
import resto.db.Entity;
import resto.db.Guid;

/**
 * What the store documents made from the sales of a cash session are grouped by: sales with equal
 * headers go into one document. Two headers are equal when they are of the same class and all
 * their fields are equal.
 */
public abstract class DocumentHeader {

    @NotNull
    private final DateTime date;
    @Nullable
    private final Conception conception;
    @Nullable
    private final Guid sessionId;

    protected DocumentHeader(@NotNull DateTime date, @Nullable Conception conception, @Nullable Guid sessionId) {
        this.date = date;
        this.conception = conception;
        this.sessionId = sessionId;
    }

    /** Date of the document. */
    @NotNull
    public DateTime getDate() {
        return date;
    }

    @Nullable
    public Conception getConception() {
        return conception;
    }

    /** Cash session the document is made for. */
    @Nullable
    public Guid getSessionId() {
        return sessionId;
    }

    /** The fields of the subclass that take part in equality, besides date, conception and session. */
    @NotNull
    protected abstract Object[] getKeyFields();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The class must match, so headers of two different subclasses are never equal, even when
        // all their fields are equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DocumentHeader other = (DocumentHeader) o;
        return Arrays.equals(keys(), other.keys());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(keys());
    }

    /**
     * All the fields that take part in equality; entities by their ids, since two loaded copies of
     * one entity are different objects.
     */
    @NotNull
    private Object[] keys() {
        Object[] fields = getKeyFields();
        // Layout: [date millis, conception id, session id, then the subclass fields]. With two key
        // fields, the array has 5 elements.
        Object[] keys = new Object[fields.length + 3];
        // Milliseconds, not the DateTime itself: two DateTimes of one instant in different time
        // zones still give equal headers.
        keys[0] = date.getMillis();
        keys[1] = conception == null ? null : conception.getId();
        keys[2] = sessionId;
        for (int i = 0; i < fields.length; i++) {
            // Any other value is compared with its own equals, so subclass fields must have a
            // value-based equals.
            keys[i + 3] = fields[i] instanceof Entity ? ((Entity) fields[i]).getId() : fields[i];
        }
        return keys;
    }

    @Override
    public String toString() {
        // Shows the raw subclass fields, not the ids used for equality.
        return String.format("%s {date=%s, conception=%s, session=%s, %s}", getClass().getSimpleName(), date, conception,
                sessionId, Arrays.toString(getKeyFields()));
    }
}
