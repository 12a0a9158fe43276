/*
 * Holds a schedule as a type tag plus one payload field per kind: a daily time interval, a week
 * schedule or a shift schedule, while round-the-clock needs none. validate reports to
 * ValidationInfo when the payload for the chosen tag is missing. getActiveScheduleInfo picks the
 * payload matching the tag, and toString prints it. equals and hashCode compare all four fields,
 * including payloads the tag does not select.
 */
package resto.utils.time;

import java.util.Arrays;
import java.util.Objects;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

@DataClassEntityField
public class CustomSchedule<TValue> implements Validatable {

    private final @NotNull @org.jetbrains.annotations.NotNull CustomScheduleType customScheduleType;
    private final @Nullable LocalTimeInterval localTimeInterval;
    private final @Nullable WeekScheduleInfo<TValue> weekScheduleInfo;
    private final @Nullable ShiftScheduleInfo<TValue> shiftScheduleInfo;

    /**
     * Leaves every field null, the type tag included; the public constructor is the one that sets
     * a tag.
     */
    protected CustomSchedule() {
        this.customScheduleType = null;
        this.localTimeInterval = null;
        this.shiftScheduleInfo = null;
        this.weekScheduleInfo = null;
    }

    /**
     * Stores the arguments as given; whether they agree with the tag is checked only later, by
     * validate.
     */
    public CustomSchedule(
            @org.jetbrains.annotations.NotNull CustomScheduleType customScheduleType,
            @Nullable LocalTimeInterval localTimeInterval,
            @Nullable ShiftScheduleInfo<TValue> shiftScheduleInfo,
            @Nullable WeekScheduleInfo<TValue> weekScheduleInfo) {
        this.customScheduleType = customScheduleType;
        this.localTimeInterval = localTimeInterval;
        this.shiftScheduleInfo = shiftScheduleInfo;
        this.weekScheduleInfo = weekScheduleInfo;
    }

    @Override
    public void validate(@org.jetbrains.annotations.NotNull ValidationInfo info) {
        // Only the payload the tag selects is checked; the others may be set or null without an
        // error, so a SAME_EVERY_DAY schedule may also carry a week schedule.
        switch (customScheduleType) {
            case SAME_EVERY_DAY:
                if (localTimeInterval == null) {
                    info.error(String.format("Field '%s' must not be null when scheduleInfoType is '%s'", "localTimeInterval", customScheduleType));
                }
                break;
            case WEEK_SCHEDULE:
                if (weekScheduleInfo == null) {
                    info.error(String.format("Field '%s' must not be null when scheduleInfoType is '%s'", "weekScheduleInfo", customScheduleType));
                }
                break;
            case SHIFT_SCHEDULE:
                if (shiftScheduleInfo == null) {
                    info.error(String.format("Field '%s' must not be null when scheduleInfoType is '%s'", "shiftScheduleInfo", customScheduleType));
                }
                break;
            // Round-the-clock needs no payload, so nothing is reported.
            case ROUND_THE_CLOCK:
                break;
        }
    }

    protected @Nullable Object getActiveScheduleInfo() {
        switch (customScheduleType) {
            case ROUND_THE_CLOCK: return null;
            case SAME_EVERY_DAY: return localTimeInterval;
            case WEEK_SCHEDULE: return weekScheduleInfo;
            case SHIFT_SCHEDULE: return shiftScheduleInfo;
            // Reached only by a tag constant added to CustomScheduleType without a case here; the
            // message lists the constants that do exist.
            default:
                throw RestoException.format(
                        "%s is not implemented. Valid values are: %s. Entity: %s", customScheduleType, Arrays.toString(CustomScheduleType.values()), this
                );
        }
    }

    public @org.jetbrains.annotations.NotNull CustomScheduleType getCustomScheduleType() {
        return customScheduleType;
    }

    public @Nullable LocalTimeInterval getLocalTimeInterval() {
        return localTimeInterval;
    }

    public @Nullable WeekScheduleInfo<TValue> getWeekScheduleInfo() {
        return weekScheduleInfo;
    }

    public @Nullable ShiftScheduleInfo<TValue> getShiftScheduleInfo() {
        return shiftScheduleInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof makes a subclass instance unequal to a
        // base instance with the same fields.
        if (o == null || getClass() != o.getClass()) return false;
        CustomSchedule<?> that = (CustomSchedule<?>) o;
        return Objects.equals(customScheduleType, that.customScheduleType) &&
                Objects.equals(localTimeInterval, that.localTimeInterval) &&
                Objects.equals(weekScheduleInfo, that.weekScheduleInfo) &&
                Objects.equals(shiftScheduleInfo, that.shiftScheduleInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(customScheduleType, localTimeInterval, weekScheduleInfo, shiftScheduleInfo);
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name and only the active payload, e.g.
        // "CustomSchedule{ROUND_THE_CLOCK: null}".
        return String.format("%s{%s: %s}", getClass().getSimpleName(), customScheduleType, getActiveScheduleInfo());
    }
}
