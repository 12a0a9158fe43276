/*
 * Four-string error body that the request-process mapper serializes to JSON. It includes the code,
 * description and message of an IikoBizRequestProcessException, and its status is held as text.
 */
package resto.api.v1.iikoBizFacade;

import org.jetbrains.annotations.Nullable;

public class DeliveryApiErrorInfo {

    /**
     * Every argument may be null and none is checked.
     */
    public DeliveryApiErrorInfo(@Nullable String code, @Nullable String description, @Nullable String httpStatusCode, @Nullable String message) {
        this.code = code;
        this.description = description;
        this.httpStatusCode = httpStatusCode;
        this.message = message;
    }

    private final String code;

    private final String description;

    /**
     * Text, not a number: the mapper passes "500" from Response.Status.INTERNAL_SERVER_ERROR, so
     * it is quoted in the JSON.
     */
    private final String httpStatusCode;

    private final String message;

    @Nullable
    public String getCode() {
        return code;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getHttpStatusCode() {
        return httpStatusCode;
    }

    @Nullable
    public String getMessage() {
        return message;
    }
}
