package resto.back.reports.olap.engine;

import org.jetbrains.annotations.NotNull;

/**
 * Visibility of an OLAP report field, from the least to the most visible. A client lists the fields
 * that are at least as visible as its setting (back-office-olap-field-visibility).
 */
public enum FieldVisibility {
    /** Kept for old presets; shown only to clients that ask for deprecated fields. */
    DEPRECATED,
    /** Shown in the back office. */
    DEFAULT,
    /** Shown everywhere; the visibility of a field that does not set one. */
    PUBLIC;

    public boolean isAtLeast(@NotNull FieldVisibility minVisibility) {
        // Relies on the declaration order. DEFAULT.isAtLeast(DEPRECATED) is true and
        // DEFAULT.isAtLeast(PUBLIC) is false; reordering the constants changes both.
        return compareTo(minVisibility) >= 0;
    }

    public boolean isDeprecated() {
        return this == DEPRECATED;
    }
}
