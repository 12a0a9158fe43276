package resto.iikonet;

import org.jetbrains.annotations.Nullable;

/**
 * The body of the answer to a command that failed: the error code, the message and the description
 * for the user.
 */
public class ErrorInfo {

    @Nullable
    private final String code;
    @Nullable
    private final String message;
    @Nullable
    private final String description;

    /**
     * Any part may be null. The object cannot change once it is built.
     */
    public ErrorInfo(@Nullable String code, @Nullable String message, @Nullable String description) {
        this.code = code;
        this.message = message;
        this.description = description;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
