/*
 * Builds database maintenance jobs and runs them one at a time. Each create method returns a
 * Runnable tagged with a DBMaintenanceTaskType: SqlServerTask runs a SqlServerWork on a fresh user
 * connection, BackupTask writes a full backup and records the outcome, and the events task deletes
 * old journal rows through Hibernate. Creating a task does nothing by itself. A caller hands the
 * task to tryRunDbMaintenanceTask, which takes the single semaphore permit, runs the task on the
 * calling thread and publishes its type while it runs.
 */
package resto.db.maintenance;

import java.sql.Connection;
import java.util.Date;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.cleaning.events.CleanEventsSettings;
import resto.db.hibernate.HibernateSession;
import resto.db.mssql.SQLServerConnectionProperties;
import resto.db.mssql.SqlBackupHelper;
import resto.event.UserEvent;
import resto.utils.log4j.RestoLogger;

/**
 * Задачи обслуживания базы данных. Одновременно выполняется не больше одной задачи.
 */
public class DbMaintenanceTasks {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final DbMaintenanceTasks INSTANCE = new DbMaintenanceTasks();

    /**
     * This semaphore has one permit, so at most one task passed to tryRunDbMaintenanceTask runs at
     * a time across all threads.
     */
    private final Semaphore semaphore = new Semaphore(1);

    /**
     * The field is volatile because getTaskType reads it from other threads without holding the
     * permit.
     */
    @Nullable
    private volatile DBMaintenanceTaskType currentTaskType;

    /** Ошибка последней полной копии, или null, если она удалась. */
    @Nullable
    private volatile Throwable lastFullBackupException;

    /** Ошибка последней копии любого вида, или null, если она удалась. */
    @Nullable
    private volatile Throwable lastBackupException;

    private DbMaintenanceTasks() {
    }

    @Nullable
    public Throwable getLastFullBackupException() {
        return lastFullBackupException;
    }

    @Nullable
    public Throwable getLastBackupException() {
        return lastBackupException;
    }

    /** Вид выполняемой задачи, или null, если задачи нет. */
    @Nullable
    public static DBMaintenanceTaskType getTaskType() {
        return INSTANCE.currentTaskType;
    }

    /**
     * Выполняет задачу в текущем потоке, дождавшись (не дольше timeoutMillis), пока закончится
     * выполняемая задача.
     */
    public static void tryRunDbMaintenanceTask(long timeoutMillis, @NotNull Runnable task) throws InterruptedException, TimeoutException {
        // Waits up to timeoutMillis for the permit, and a timeout of 0 tries only once. If the
        // permit is not granted, TimeoutException is thrown and the task never runs. An interrupt
        // while waiting throws InterruptedException.
        if (!INSTANCE.semaphore.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new TimeoutException(String.format("Database maintenance task %s did not start in %d ms", task, timeoutMillis));
        }
        try {
            // A plain Runnable not built here has no type, so getTaskType returns null while it
            // runs.
            INSTANCE.currentTaskType = task instanceof MaintenanceTask ? ((MaintenanceTask) task).type : null;
            task.run();
        } finally {
            INSTANCE.currentTaskType = null;
            INSTANCE.semaphore.release();
        }
    }

    @NotNull
    public static Runnable createFullDatabaseBackupTask(boolean enableBackgroundTracking) {
        return new BackupTask(DBMaintenanceTaskType.FULL_BACKUP, BackupMode.AUTO, enableBackgroundTracking);
    }

    @NotNull
    public static Runnable createManualFullBackupTask(boolean enableBackgroundTracking) {
        return new BackupTask(DBMaintenanceTaskType.MANUAL_FULL_BACKUP, BackupMode.MANUAL, enableBackgroundTracking);
    }

    /**
     * Перестроение индексов; при runInBulkLoggedRecoveryModel на время перестроения база
     * переводится в модель восстановления BULK_LOGGED.
     */
    @NotNull
    public static Runnable createRebuildIndexesTaskForce(boolean runInBulkLoggedRecoveryModel) {
        // The current recovery model is read first so that the finally block can restore it even
        // when the rebuild throws. For example, a FULL database goes to BULK_LOGGED and then back
        // to FULL.
        return new SqlServerTask(DBMaintenanceTaskType.REBUILD_INDEXES, (connection, dbName) -> {
            if (runInBulkLoggedRecoveryModel) {
                String recoveryModel = SqlBackupHelper.getRecoveryModel(connection, dbName);
                SqlBackupHelper.setRecoveryModel(connection, dbName, "BULK_LOGGED");
                try {
                    SqlBackupHelper.rebuildIndexes(connection);
                } finally {
                    SqlBackupHelper.setRecoveryModel(connection, dbName, recoveryModel);
                }
            } else {
                SqlBackupHelper.rebuildIndexes(connection);
            }
        });
    }

    @NotNull
    public static Runnable createRestartDatabaseTask() {
        return new SqlServerTask(DBMaintenanceTaskType.RESTART_DATABASE, SqlBackupHelper::restartDatabase);
    }

    /**
     * Сжатие журнала транзакций; при runInSimpleRecoveryModel на время сжатия база переводится в
     * модель восстановления SIMPLE.
     */
    @NotNull
    public static Runnable createShrinkDatabaseLogTask(boolean runInSimpleRecoveryModel) {
        // This follows the same save, switch and restore order as index rebuilding, with SIMPLE
        // used during the shrink.
        return new SqlServerTask(DBMaintenanceTaskType.SHRINK_DATABASE_LOG, (connection, dbName) -> {
            if (runInSimpleRecoveryModel) {
                String recoveryModel = SqlBackupHelper.getRecoveryModel(connection, dbName);
                SqlBackupHelper.setRecoveryModel(connection, dbName, "SIMPLE");
                try {
                    SqlBackupHelper.shrinkLog(connection);
                } finally {
                    SqlBackupHelper.setRecoveryModel(connection, dbName, recoveryModel);
                }
            } else {
                SqlBackupHelper.shrinkLog(connection);
            }
        });
    }

    @NotNull
    public static Runnable createShrinkDatabaseTask() {
        return new SqlServerTask(DBMaintenanceTaskType.SHRINK_DATABASE, SqlBackupHelper::shrinkDatabase);
    }

    /** Удаляет из журнала события старше срока хранения из настроек. */
    @NotNull
    public static Runnable createCleanEventsTask(@NotNull CleanEventsSettings settings) {
        return new MaintenanceTask(DBMaintenanceTaskType.CLEAN_EVENTS) {
            @Override
            public void run() {
                // The border is midnight of the current day in the default time zone, minus the
                // store period. With 30 days, only events dated before midnight 30 days back are
                // deleted, whatever hour the task runs.
                Date border = new DateTime().withTimeAtStartOfDay().minusDays(settings.getStorePeriodDays()).toDate();
                // Deletes everything in one bulk HQL statement inside HibernateSession.exec, and
                // the returned row count is logged.
                int deleted = HibernateSession.exec(() -> HibernateSession.get()
                        .createQuery("delete from " + UserEvent.class.getName() + " where date < :border")
                        .setParameter("border", border)
                        .executeUpdate());
                LOG.info.format("%d events older than %s were deleted", deleted, border);
            }
        };
    }

    /**
     * Base class of every task built here. tryRunDbMaintenanceTask reads its type field, and
     * toString names the task in the timeout message.
     */
    private abstract static class MaintenanceTask implements Runnable {
        @NotNull
        final DBMaintenanceTaskType type;

        MaintenanceTask(@NotNull DBMaintenanceTaskType type) {
            this.type = type;
        }

        @Override
        public String toString() {
            return type.name();
        }
    }

    /**
     * A unit of work on an open connection and the user database name. It may throw any exception,
     * which SqlServerTask wraps.
     */
    private interface SqlServerWork {
        void run(@NotNull Connection connection, @NotNull String dbName) throws Exception;
    }

    private static class SqlServerTask extends MaintenanceTask {
        @NotNull
        private final SqlServerWork work;

        SqlServerTask(@NotNull DBMaintenanceTaskType type, @NotNull SqlServerWork work) {
            super(type);
            this.work = work;
        }

        @Override
        public void run() {
            SQLServerConnectionProperties connectionProperties = SQLServerConnectionProperties.getInstance();
            // The connection is closed after the work. Any exception is wrapped in a
            // RestoException that names the task type, and the completion line is logged only on
            // success.
            try (Connection connection = connectionProperties.createUserConnection()) {
                work.run(connection, connectionProperties.getUserDbName());
            } catch (Exception e) {
                throw RestoException.wrap(e).format("Database maintenance task %s failed", type);
            }
            LOG.info.format("Database maintenance task %s is completed", type);
        }
    }

    private static class BackupTask extends MaintenanceTask {
        @NotNull
        private final BackupMode mode;
        private final boolean enableBackgroundTracking;

        BackupTask(@NotNull DBMaintenanceTaskType type, @NotNull BackupMode mode, boolean enableBackgroundTracking) {
            super(type);
            this.mode = mode;
            this.enableBackgroundTracking = enableBackgroundTracking;
        }

        @Override
        public void run() {
            // Tracking happens only when it was requested and a tracker is found. The finally
            // block ends tracking even when the backup fails.
            BackgroundTaskTracker tracker = enableBackgroundTracking ? RestoServiceLocator.get(BackgroundTaskTracker.class) : null;
            if (tracker != null) {
                tracker.startBackgroundTracking(DbMaintenanceTasks.class.getName(), "DbBackup." + mode);
            }
            try {
                DbBackupCreator.createFullBackup(mode);
                // Success clears both recorded errors. A failure stores the same exception in both
                // fields and is then rethrown wrapped, so the caller of tryRunDbMaintenanceTask
                // sees it too.
                INSTANCE.lastFullBackupException = null;
                INSTANCE.lastBackupException = null;
            } catch (Exception e) {
                INSTANCE.lastFullBackupException = e;
                INSTANCE.lastBackupException = e;
                throw RestoException.wrap(e).format("Database backup (%s) failed", mode);
            } finally {
                if (tracker != null) {
                    tracker.endBackgroundTracking();
                }
            }
        }
    }
}
