/*
 * Data object that reports whether automatic backups are on and whether the last full backup and
 * the last backup of any kind succeeded. Both success flags default to true, so a status with no
 * recorded failure reads as success.
 */
package resto.db.maintenance;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;

/**
 * Включено ли автоматическое резервное копирование и удались ли последние копии.
 */
@DataClass
public class DbLastBackupStatus {

    @DefaultBool(false)
    private boolean autobackupsEnabled;

    @DefaultBool(true)
    private boolean lastFullBackupSucceeded = true;

    @DefaultBool(true)
    private boolean lastBackupSucceeded = true;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DbLastBackupStatus() {
    }

    public DbLastBackupStatus(boolean autobackupsEnabled, boolean lastFullBackupSucceeded, boolean lastBackupSucceeded) {
        this.autobackupsEnabled = autobackupsEnabled;
        this.lastFullBackupSucceeded = lastFullBackupSucceeded;
        this.lastBackupSucceeded = lastBackupSucceeded;
    }
}
