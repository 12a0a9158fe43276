package resto.web;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.licensing.LicenseConnectionResultType;

/**
 * Thrown when a request cannot be served: the server is not working or the request needs a licence
 * the server does not have. The connection result says which.
 */
public class ServiceUnavailableException extends RestoException {

    /**
     * Tells callers whether the server is not working or a licence is missing, so they can answer
     * accordingly.
     */
    @NotNull
    private final LicenseConnectionResultType connectionResult;

    public ServiceUnavailableException(@NotNull LicenseConnectionResultType connectionResult, @NotNull String message) {
        super(message);
        this.connectionResult = connectionResult;
    }

    @NotNull
    public LicenseConnectionResultType getConnectionResult() {
        return connectionResult;
    }
}
