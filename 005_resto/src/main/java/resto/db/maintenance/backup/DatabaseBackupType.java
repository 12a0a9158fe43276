package resto.db.maintenance.backup;

/**
 * Kind of backup copy of the database.
 */
public enum DatabaseBackupType {
    /** A full copy. */
    DATABASE,
    /** The changes since the last full copy. */
    DATABASE_DIFFERENTIAL,
    /** The transaction log. */
    LOG
}
