/*
 * Holds the outcome of a REST API call as an optional root error plus separate error and warning
 * collections, and renders them as readable text. The static factories cover three cases: warnings
 * only, failure from a RestApiException (its own errors list is kept), or failure from any other
 * Throwable (no detailed errors). toString prints the root error on one line, then numbered
 * sections for errors and warnings.
 */
package resto.protocol;

import java.util.Collection;
import java.util.Collections;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestApiException;
import resto.db.ConstructorWithoutArgs;

/**
 * Контейнер ошибок и предупределений
 */
public class RestApiCallErrorsContainer {

    @Nullable
    private final RestApiError rootError;
    @NotNull
    private final Collection<RestApiError> errors;
    @NotNull
    private final Collection<RestApiError> warnings;

    @ConstructorWithoutArgs
    protected RestApiCallErrorsContainer() {
        this.rootError = null;
        this.errors = null;
        this.warnings = null;
    }

    public RestApiCallErrorsContainer(@Nullable RestApiError rootError, @NotNull Collection<RestApiError> errors, @NotNull Collection<RestApiError> warnings) {
        this.rootError = rootError;
        this.errors = errors;
        this.warnings = warnings;
    }

    public static RestApiCallErrorsContainer buildWarnings(@NotNull Collection<RestApiError> warnings) {
        return new RestApiCallErrorsContainer(null, Collections.emptyList(), warnings);
    }

    /**
     * Java picks this overload over the Throwable one when the argument's static type is
     * RestApiException, so its getErrors() list becomes the detailed errors.
     */
    public static RestApiCallErrorsContainer buildError(@NotNull Collection<RestApiError> warnings, @NotNull RestApiException cause) {
        return new RestApiCallErrorsContainer(RestApiError.from(cause), cause.getErrors(), warnings);
    }

    public static RestApiCallErrorsContainer buildError(@NotNull Collection<RestApiError> warnings, @NotNull Throwable cause) {
        return new RestApiCallErrorsContainer(RestApiError.from(cause), Collections.emptyList(), warnings);
    }

    @Nullable
    public RestApiError getRootError() {
        return rootError;
    }

    @NotNull
    public Collection<RestApiError> getErrors() {
        return errors;
    }

    @NotNull
    public Collection<RestApiError> getWarnings() {
        return warnings;
    }

    /**
     * The held collection is cleared and refilled rather than replaced, so the same instance stays
     * shared with anyone who got it from getWarnings.
     */
    public void setWarnings(@NotNull Collection<RestApiError> warnings) {
        this.warnings.clear();
        this.warnings.addAll(warnings);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (rootError != null) {
            // Newlines are flattened so the root error stays on the first line and does not blur
            // into the sections that follow.
            sb.append(rootError.toString().replaceAll("\n", " "));
        }

        if (!errors.isEmpty()) {
            String errorsToStr = errors.stream()
                    .map(RestApiError::toString)
                    .collect(Collectors.joining(System.lineSeparator()));

            // Each section opens with %n; for two errors A and B this appends a line break,
            // "errors (2):", another line break, then A and B on separate lines.
            sb.append(String.format("%nerrors (%d):%n%s", errors.size(), errorsToStr));
        }
        if (!warnings.isEmpty()) {
            String warningsToStr = warnings.stream()
                    .map(RestApiError::toString)
                    .collect(Collectors.joining(System.lineSeparator()));
            sb.append(String.format("%nwarnings (%d):%n%s", warnings.size(), warningsToStr));
        }
        return sb.toString();
    }
}
