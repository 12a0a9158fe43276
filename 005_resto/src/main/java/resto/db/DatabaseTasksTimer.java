/*
 * Runs automatic database backups one after another on a single daemon thread. scheduleNextBackup
 * cancels any pending run, stops if autobackups are off, reads the interval from the cafe settings
 * in a transaction and schedules runBackup; runBackup then calls scheduleNextBackup again, so each
 * run books the next. The chain ends when backups are disabled or the backup thread is
 * interrupted. nextBackup is shared by both methods and guarded by the synchronized
 * scheduleNextBackup.
 */
package resto.db;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.maintenance.BackupSettings;
import resto.db.maintenance.DbMaintenanceTasks;
import resto.db.mssql.SqlBackupHelper;
import resto.front.CafeSetup;
import resto.utils.log4j.RestoLogger;

/**
 * Таймер автоматического резервного копирования базы по настройкам заведения.
 */
public class DatabaseTasksTimer {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /** Сколько ждать завершения другой задачи обслуживания перед копированием. */
    private static final long TASK_WAIT_TIMEOUT_MS = 60 * 60 * 1000L;

    public static final DatabaseTasksTimer INSTANCE = new DatabaseTasksTimer();

    /**
     * A single thread means two backups never run at the same time; a daemon thread does not keep
     * the JVM alive on shutdown.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "DatabaseTasksTimer");
        thread.setDaemon(true);
        return thread;
    });

    @Nullable
    private ScheduledFuture<?> nextBackup;

    private DatabaseTasksTimer() {
    }

    /**
     * Планирует следующую автоматическую копию через промежуток из настроек (сразу, если runNow)
     * и отменяет ранее запланированную. При выключенном копировании ничего не планирует.
     */
    public synchronized void scheduleNextBackup(boolean runNow) {
        if (nextBackup != null) {
            // cancel(false) lets a backup that is already running finish; only a run that has not
            // yet started is dropped.
            nextBackup.cancel(false);
            nextBackup = null;
        }
        if (!SqlBackupHelper.isEnableAutobackups()) {
            return;
        }
        int intervalHours = RestoServiceLocator.get(EntityManager.class).callTransacted(() -> {
            BackupSettings settings = CafeSetup.getCafe().getBackupSettings();
            // With no backup settings the interval is 24 hours.
            return settings == null ? 24 : settings.getBackupIntervalHours();
        });
        // The interval is raised to at least one hour: 0 or -3 gives 3,600,000 ms, 6 gives
        // 21,600,000 ms; runNow gives 0.
        long delayMs = runNow ? 0 : TimeUnit.HOURS.toMillis(Math.max(intervalHours, 1));
        nextBackup = executor.schedule(this::runBackup, delayMs, TimeUnit.MILLISECONDS);
        LOG.info.format("Next automatic database backup is scheduled in %d ms", delayMs);
    }

    private void runBackup() {
        try {
            // Waits up to one hour (3,600,000 ms) for another maintenance task before the full
            // backup.
            DbMaintenanceTasks.tryRunDbMaintenanceTask(TASK_WAIT_TIMEOUT_MS, DbMaintenanceTasks.createFullDatabaseBackupTask(true));
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without rescheduling, so no further backups
            // are booked.
            Thread.currentThread().interrupt();
            return;
        } catch (Throwable e) {
            // Any other failure is only logged, and the next backup is still scheduled below.
            LOG.error.format(e, "Automatic database backup failed");
        }
        // Called on the backup thread itself; cancel(false) on the running future does not
        // interrupt it.
        scheduleNextBackup(false);
    }
}
