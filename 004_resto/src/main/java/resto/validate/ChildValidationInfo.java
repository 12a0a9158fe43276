package resto.validate;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Validation info for a part of an object: every error is passed on to the parent info with a
 * prefix naming the part, e.g. "date: " for new ChildValidationInfo(info, "%s: ", "date").
 * isError and getErrors cover only the errors reported through this child.
 */
public class ChildValidationInfo implements ValidationInfo {
    @NotNull
    private final ValidationInfo parent;
    @NotNull
    private final String prefix;
    private final List<String> errors = new ArrayList<>();

    /**
     * @param parent       info that receives the errors
     * @param prefixFormat String.format pattern of the prefix
     * @param args         arguments of the pattern
     */
    public ChildValidationInfo(@NotNull ValidationInfo parent, @NotNull String prefixFormat, Object... args) {
        this.parent = parent;
        // The prefix is formatted once, here. A '%' in prefixFormat must form a valid pattern for
        // the given args.
        this.prefix = String.format(prefixFormat, args);
    }

    @Override
    public void error(String errorDescription, @Nullable Exception exception) {
        String description = prefix + errorDescription;
        errors.add(description);
        // Each error is both kept here and passed up. The parent sees the child's errors, and
        // nested children stack their prefixes, for example "order: date: invalid".
        parent.error(description, exception);
    }

    @Override
    public boolean isError() {
        return !errors.isEmpty();
    }

    @Override
    public String getErrors() {
        // With no errors this returns an empty string.
        return String.join(System.lineSeparator(), errors);
    }
}
