package resto.db.maintenance;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.maintenance.backup.settings.IncrementalBackupSchedule;
import resto.utils.DayTime;

/**
 * Настройки автоматического резервного копирования базы данных.
 */
@DataClassEntityField
public class BackupSettings {

    @DefaultBool(false)
    private boolean enabled;

    /** Промежуток между автоматическими полными копиями, часов. */
    @DefaultNumber(24)
    private int backupIntervalHours = 24;

    /** Когда делаются копии каждого вида. */
    @DefaultNull
    @Nullable
    private IncrementalBackupSchedule backupSchedule;

    /** Как часто прежние версии делали полную копию. */
    @DefaultNull
    @Nullable
    private Schedule schedule;

    /** В какой день недели прежние версии делали еженедельную копию (0 — понедельник). */
    @DefaultNumber(0)
    private int dayOfWeek;

    /** В какое время дня прежние версии делали копию. */
    @DefaultNull
    @Nullable
    private DayTime backupTime;

    /** Как часто прежние версии делали полную копию. */
    @DataClass
    public enum Schedule {
        /**
         * Read only; no setter here writes it.
         */
        NEVER,
        ONE_PER_DAY,
        ONE_PER_WEEK
    }

    /**
     * Defaults: off, a full copy every 24 hours, no schedules, day 0.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public BackupSettings() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Not checked here, so 0 or less can be returned; DatabaseTasksTimer raises such a value to 1
     * hour.
     */
    public int getBackupIntervalHours() {
        return backupIntervalHours;
    }

    @Nullable
    public IncrementalBackupSchedule getBackupSchedule() {
        return backupSchedule;
    }

    /**
     * Kept as given; null removes the schedule.
     */
    public void setBackupSchedule(@Nullable IncrementalBackupSchedule backupSchedule) {
        this.backupSchedule = backupSchedule;
    }

    @Nullable
    public Schedule getSchedule() {
        return schedule;
    }

    /**
     * 0 is Monday, so 6 is Sunday.
     */
    public int getDayOfWeek() {
        return dayOfWeek;
    }

    @Nullable
    public DayTime getBackupTime() {
        return backupTime;
    }
}
