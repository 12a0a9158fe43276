package resto.uoc;

import org.jetbrains.annotations.NotNull;

/**
 * The outcome of a connection test: success, or the kind of the failure (empty when there is none).
 */
public class ConnectionTestResult {

    private final boolean success;
    @NotNull
    private final String error;

    /**
     * The error is held as given. On success, callers pass an empty kind.
     */
    public ConnectionTestResult(boolean success, @NotNull String error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    @NotNull
    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "ConnectionTestResult{success=" + success + ", error=" + error + '}';
    }
}
