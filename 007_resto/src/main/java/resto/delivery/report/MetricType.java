/*
 * Four metric kinds: average, target, minimum and maximum.
 */
package resto.delivery.report;

import resto.db.DataClass;

@DataClass
public enum MetricType {
    AVERAGE, TARGET, MINIMUM, MAXIMUM
}
