package resto;

import java.util.Collection;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import resto.protocol.RestApiError;

/**
 * Failure of a REST API call that carries, besides its own message, the list of errors found in
 * the request; the root error is built from the exception itself and the list goes out as the
 * nested errors (see RestApiCallErrorsContainer.buildError).
 */
public class RestApiException extends RestoException {

    @NotNull
    private final Collection<RestApiError> errors;

    /**
     * The collection is kept as passed, so later changes to it show through getErrors.
     */
    public RestApiException(@NonNls @NotNull String message, @NotNull Collection<RestApiError> errors) {
        super(message);
        this.errors = errors;
    }

    @NotNull
    public Collection<RestApiError> getErrors() {
        return errors;
    }
}
