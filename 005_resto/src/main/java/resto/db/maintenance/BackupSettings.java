package resto.db.maintenance;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNumber;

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

    @ConstructorWithoutArgs(publicInSharp = true)
    public BackupSettings() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getBackupIntervalHours() {
        return backupIntervalHours;
    }
}
