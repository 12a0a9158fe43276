package resto.db.maintenance.backup;

import resto.db.DataClass;

/**
 * Kind of backup copy of the database.
 */
@DataClass
public enum DatabaseBackupType {
    /** A full copy. */
    DATABASE,
    /** The changes since the last full copy. */
    DATABASE_DIFFERENTIAL,
    /** The transaction log. */
    LOG
}
