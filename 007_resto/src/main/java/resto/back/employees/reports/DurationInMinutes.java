/*
 * Holds an optional minute count, widening a nullable Integer to a nullable Long so that an absent
 * value stays distinct from zero.
 */
package resto.back.employees.reports;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

@DataClass
class DurationInMinutes {
    @Nullable private Long minutes;

    protected DurationInMinutes() {}

    public DurationInMinutes (@Nullable Integer minutes) {
        this.minutes = minutes == null ? null : minutes.longValue();
    }
}
