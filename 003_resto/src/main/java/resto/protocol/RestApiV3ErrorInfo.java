package resto.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the errors and warnings of validating one API v3 argument, each tied to the XPath of
 * the field it is about. An info made for a nested element (array) adds to the same lists, so the
 * root info sees everything found below it.
 */
public class RestApiV3ErrorInfo {

    @NotNull
    private final String xPath;
    @NotNull
    private final List<RestApiError> errors;
    @NotNull
    private final List<RestApiError> warnings;

    private RestApiV3ErrorInfo(@NotNull String xPath, @NotNull List<RestApiError> errors, @NotNull List<RestApiError> warnings) {
        this.xPath = xPath;
        this.errors = errors;
        this.warnings = warnings;
    }

    /**
     * A root info for the argument at the XPath, e.g. "/product".
     */
    @NotNull
    public static RestApiV3ErrorInfo instance(@NotNull String xPath) {
        return new RestApiV3ErrorInfo(xPath, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * The info of one element of a list field, e.g. "/product/modifiers[2]".
     */
    @NotNull
    public RestApiV3ErrorInfo array(@NotNull String field, int index) {
        // The child shares the parent's error and warning lists rather than copying them, so
        // whatever an element adds shows in the root's getErrors. Example: "/product" with field
        // "modifiers" and index 2 gives "/product/modifiers[2]".
        return new RestApiV3ErrorInfo(String.format("%s/%s[%d]", xPath, field, index), errors, warnings);
    }

    /**
     * Adds the error that the factory makes for the field's XPath; a null field means this element
     * itself.
     */
    public void error(@Nullable String field, @NotNull Function<String, RestApiError> factory) {
        errors.add(factory.apply(fieldPath(field)));
    }

    /**
     * Adds a warning, as error does.
     */
    public void warn(@Nullable String field, @NotNull Function<String, RestApiError> factory) {
        warnings.add(factory.apply(fieldPath(field)));
    }

    @NotNull
    private String fieldPath(@Nullable String field) {
        // A null field gives the element's own path; field "price" under "/product" gives
        // "/product/price".
        return field == null ? xPath : xPath + '/' + field;
    }

    @NotNull
    public Collection<RestApiError> getErrors() {
        // Returns the live shared list, so it also holds everything added through infos made by
        // array.
        return errors;
    }

    @NotNull
    public Collection<RestApiError> getWarnings() {
        return warnings;
    }

    @NotNull
    public String getxPath() {
        return xPath;
    }
}
