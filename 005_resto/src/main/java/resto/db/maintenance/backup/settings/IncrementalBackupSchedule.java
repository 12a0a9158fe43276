package resto.db.maintenance.backup.settings;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.maintenance.backup.DatabaseBackupType;

/**
 * When the backups of each kind are made: every interval (milliseconds; 0 or none: never) from the
 * base date.
 */
@DataClassEntityField
public class IncrementalBackupSchedule {

    @DefaultNull
    @Nullable
    private Date baseDate;

    @NotNull
    private Map<DatabaseBackupType, Long> backupIntervals = new EnumMap<>(DatabaseBackupType.class);

    @ConstructorWithoutArgs(publicInSharp = true)
    public IncrementalBackupSchedule() {
    }

    @Nullable
    public Date getBaseDate() {
        return baseDate;
    }

    public void setBaseDate(@Nullable Date baseDate) {
        this.baseDate = baseDate;
    }

    /**
     * @return the interval in milliseconds, 0 for backups of the kind that are not made
     */
    public long getBackupInterval(@NotNull DatabaseBackupType type) {
        // A type never set reads as 0, the same as an interval explicitly set to 0: no backups of
        // that kind.
        Long interval = backupIntervals.get(type);
        return interval == null ? 0 : interval;
    }

    public void setBackupInterval(@NotNull DatabaseBackupType type, long interval) {
        // EnumMap does not accept a null key, so a null type fails here. For example, 3600000
        // means one backup of this kind every hour, counted from the base date.
        backupIntervals.put(type, interval);
    }
}
