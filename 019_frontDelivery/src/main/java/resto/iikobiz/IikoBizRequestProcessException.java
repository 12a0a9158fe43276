package resto.iikobiz;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request of the cloud ordering service (an external order, a settings query) that the server
 * refuses: the message for the log, the error code the service knows (100 by default) and the
 * description to show to the user.
 */
public class IikoBizRequestProcessException extends RuntimeException {

    /**
     * The code sent when the caller gives none; it is passed as a string.
     */
    private static final String DEFAULT_CODE = "100";

    @NotNull
    private final String code;

    @Nullable
    private final String description;

    /**
     * The one text serves both as the log message and as the description shown to the user, with
     * the default code.
     */
    public IikoBizRequestProcessException(@NotNull String message) {
        this(message, DEFAULT_CODE, message);
    }

    /**
     * A request refused for a failure (of reading it, for one): its message is the failure's.
     */
    public IikoBizRequestProcessException(@NotNull Throwable cause) {
        // The cause's message may be null, so this exception's message and description may be null
        // too. For a cause that does not override getLocalizedMessage, the description equals its
        // message.
        super(cause.getMessage(), cause);
        this.code = DEFAULT_CODE;
        this.description = cause.getLocalizedMessage();
    }

    /**
     * The description may be null; code and message are stored as passed, and the code is not
     * checked against any list.
     */
    public IikoBizRequestProcessException(@NotNull String message, @NotNull String code, @Nullable String description) {
        super(message);
        this.code = code;
        this.description = description;
    }

    @NotNull
    public String getCode() {
        return code;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
