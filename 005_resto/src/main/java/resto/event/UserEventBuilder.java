package resto.event;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.caller.TerminalSessionImpl;
import resto.db.Entity;
import resto.db.Guid;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Collects the type and attributes of a journal event. The event is dated with the operation
 * time of the current session and names the session's user.
 */
public class UserEventBuilder {

    @NotNull
    private final String type;

    @NotNull
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public UserEventBuilder(@NotNull String type) {
        this.type = type;
    }

    /** A null value leaves the attribute out. */
    @NotNull
    public UserEventBuilder setAttribute(@NotNull String name, @Nullable Object value) {
        // Null values are skipped, so the attribute is missing rather than holding the text
        // "null".
        if (value != null) {
            attributes.put(name, format(value));
        }
        return this;
    }

    @NotNull
    private static String format(@NotNull Object value) {
        if (value instanceof Date) {
            return DateUtils.DATETIME_FORMAT.format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // Plain string keeps exponents out of the text: 1E+3 is stored as "1000".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Entity) {
            // Entities are stored by their id, not by their name.
            return String.valueOf(((Entity) value).getId());
        }
        return value.toString();
    }

    @NotNull
    public UserEvent getEvent() {
        // Without a session user the event is saved with a null userId.
        User user = TerminalSessionImpl.getUserSafe();
        // The date is the session's operation date, not the clock time. Each call makes a new
        // Guid, so two calls give two separate events.
        return new UserEvent(Guid.next(), TerminalSessionImpl.getOpDate(), type, user == null ? null : user.getId(), attributes);
    }
}
