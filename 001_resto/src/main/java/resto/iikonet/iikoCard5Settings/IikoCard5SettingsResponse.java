/*
 * Holds one reply to a settings request, namely the raw body, an error flag and error text, which
 * the controller's sendRequest reads.
 */
package resto.iikonet.iikoCard5Settings;

import org.jetbrains.annotations.NotNull;

public class IikoCard5SettingsResponse {
    private final String responseBody;
    private final Boolean isError;
    private final String errorText;

    public IikoCard5SettingsResponse(@NotNull String responseBody, Boolean isError, String errorText) {
        this.responseBody = responseBody;
        this.isError = isError;
        this.errorText = errorText;
    }

    /**
     * The Boolean flag is unboxed here, so it must be non-null when this is called.
     */
    public boolean isError() {
        return isError;
    }
    public String getErrorText() {
        return errorText;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
