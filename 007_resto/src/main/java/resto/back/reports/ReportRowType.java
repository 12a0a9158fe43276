/*
 * Kinds of report row, written into each HTML row's CSS class.
 */
package resto.back.reports;

import resto.db.DataClass;

@DataClass
public enum ReportRowType {
    LEAF, GROUP_ROOT, GROUP_TOTAL, EMPTY
}
