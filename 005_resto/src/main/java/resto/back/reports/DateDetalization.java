package resto.back.reports;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;

/**
 * Time unit by which report data is broken down.
 */
@DataClassEntityField
public enum DateDetalization {
    /** No breakdown by date: the whole period gives one total. */
    TOTAL_ONLY(null),
    DAY("day"),
    MONTH("month"),
    YEAR("year");

    @Transient
    @NotNull
    private final DateDetalizationHandler handler;

    /**
     * TOTAL_ONLY passes a null unit, which the handler reads as a single period without bounds.
     */
    DateDetalization(String unit) {
        this.handler = new DateDetalizationHandler(unit);
    }

    @NotNull
    public DateDetalizationHandler getHandler() {
        return handler;
    }

    /** The whole period is one period. */
    public boolean isTrivial() {
        return this == TOTAL_ONLY;
    }
}
