package resto.db.maintenance;

import resto.db.DataClass;

/**
 * Сведения о базе данных, показываемые пользователю.
 */
@DataClass
public enum DBInfoParameter {
    /** Размер базы, включая индексы. */
    DBFILE_SIZE,
    /**
     * Data and index sizes are listed apart from DBFILE_SIZE, which includes both.
     */
    DATA_SIZE,
    INDEXES_SIZE,
    LOG_SIZE,
    DB_FILE_NAME,
    /** Свободное место на диске с файлом базы. */
    DB_DISC_FREE_SPACE,
    TRANSACTION_COUNT,
    EVENTS_COUNT,
    BACKUP_PATH,
    /** Свободное место на диске с резервными копиями. */
    BACKUP_DISC_FREE_SPACE
}
