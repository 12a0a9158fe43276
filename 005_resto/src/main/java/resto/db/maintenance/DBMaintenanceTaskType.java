package resto.db.maintenance;

import resto.db.DataClass;

/**
 * Вид задачи обслуживания базы данных.
 */
@DataClass
public enum DBMaintenanceTaskType {
    /** Автоматическая полная резервная копия. */
    FULL_BACKUP,
    /** Полная резервная копия по запросу пользователя. */
    MANUAL_FULL_BACKUP,
    /**
     * These kinds are run through DbMaintenanceTasks, which reports the running one via
     * getTaskType.
     */
    REBUILD_INDEXES,
    RESTART_DATABASE,
    SHRINK_DATABASE_LOG,
    SHRINK_DATABASE,
    CLEAN_EVENTS
}
