package resto.back.reports;

import resto.db.DataClassEntityField;

/**
 * Time unit by which report data is broken down.
 */
@DataClassEntityField
public enum DateDetalization {
    /** No breakdown by date: the whole period gives one total. */
    TOTAL_ONLY,
    DAY,
    MONTH,
    YEAR
}
