/*
 * Placement of a report row's dividing line; ReportRow defaults to NONE.
 */
package resto.back.reports;

import resto.db.DataClass;

@DataClass
public enum Divider {
    TOP, BOTTOM, NONE
}
