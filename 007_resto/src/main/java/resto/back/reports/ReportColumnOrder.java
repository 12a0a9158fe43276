/*
 * Sort direction of a report column; ReportColumn starts at DEFAULT.
 */
package resto.back.reports;

import resto.db.DataClass;

@DataClass
public enum ReportColumnOrder {
    DEFAULT, ASC, DESC
}
