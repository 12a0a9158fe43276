/*
 * Holds one schedule period as a joda LocalTime begin and end plus a set of WeekDays. It is built
 * either empty for deserialization or from all three values, and equality, hashing and text all
 * use exactly those three fields.
 */
package resto.utils.time;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalTime;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * One period of a schedule: a time of day from begin to end on the given days of the week.
 */
@DataClassEntityField
public class PeriodScheduleItem {

    @NotNull
    private LocalTime begin;

    @NotNull
    private LocalTime end;

    @NotNull
    private Set<WeekDays> daysOfWeek;

    /**
     * Leaves both times null but gives the days an empty EnumSet, so a deserialized item without
     * days still has a usable set.
     */
    @SuppressWarnings("ConstantConditions")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PeriodScheduleItem() {
        begin = null;
        end = null;
        daysOfWeek = EnumSet.noneOf(WeekDays.class);
    }

    public PeriodScheduleItem(@NotNull LocalTime begin, @NotNull LocalTime end, @NotNull Set<WeekDays> daysOfWeek) {
        this.begin = begin;
        this.end = end;
        // The set is kept by reference, so later changes to the caller's set show up here and in
        // equals and hashCode.
        this.daysOfWeek = daysOfWeek;
    }

    @NotNull
    public LocalTime getBegin() {
        return begin;
    }

    @NotNull
    public LocalTime getEnd() {
        return end;
    }

    @NotNull
    public Set<WeekDays> getDaysOfWeek() {
        return daysOfWeek;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PeriodScheduleItem that = (PeriodScheduleItem) o;
        return begin.equals(that.begin) && end.equals(that.end) && daysOfWeek.equals(that.daysOfWeek);
    }

    @Override
    public int hashCode() {
        return Objects.hash(begin, end, daysOfWeek);
    }

    @Override
    public String toString() {
        // Prints begin and end in joda's ISO time form, joined by a dash, then the days in the
        // set's own toString form.
        return String.format("%s-%s %s", begin, end, daysOfWeek);
    }
}
