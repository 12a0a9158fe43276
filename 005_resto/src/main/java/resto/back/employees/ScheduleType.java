package resto.back.employees;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;
import resto.utils.DayTime;

/**
 * Type of a scheduled shift (morning, day, night...): its start time, length, the unpaid minutes
 * within it (breaks), its short notation in the schedule and the attendance type its days get by
 * default.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ScheduleType extends LocalizableNamePersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private LocalizableValue notation;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DayTime start;

    @Updatable
    private int lengthInMinutes;

    /**
     * These are the break minutes inside lengthInMinutes. For example, a length of 480 with 60
     * non-paid minutes leaves 420 paid minutes.
     */
    @Updatable
    private int nonPaidMinutes;

    /**
     * Null when the type sets no attendance type for its days.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private AttendanceType defaultAttendanceType;

    /**
     * Leaves the not-null fields null until they are filled from stored data. Before that,
     * getStart returns null and getNotationLocal throws.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ScheduleType() {
        notation = null;
        start = null;
    }

    /**
     * nonPaidMinutes starts at 0 and defaultAttendanceType at null. The length is taken as given,
     * without a range check.
     */
    public ScheduleType(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name,
                        @org.jetbrains.annotations.NotNull LocalizedMessages notation,
                        @org.jetbrains.annotations.NotNull DayTime start, int lengthInMinutes) {
        super(id, name);
        // The messages are wrapped, so the notation is read through getNotationLocal in the
        // server's language.
        this.notation = new LocalizableValue(notation);
        this.start = start;
        this.lengthInMinutes = lengthInMinutes;
    }

    /** Short notation of the type in the schedule, in the server's language. */
    @org.jetbrains.annotations.NotNull
    public String getNotationLocal() {
        return notation.getValue();
    }

    @org.jetbrains.annotations.NotNull
    public DayTime getStart() {
        return start;
    }

    public int getLengthInMinutes() {
        return lengthInMinutes;
    }

    public int getNonPaidMinutes() {
        return nonPaidMinutes;
    }

    @Nullable
    public AttendanceType getDefaultAttendanceType() {
        return defaultAttendanceType;
    }
}
