/*
 * Runs the event journal cleanup once a day on its own daemon thread while the cleaning settings
 * are enabled. scheduleNextCleaning cancels any pending run and, if cleaning is on, schedules
 * runCleaning one day ahead. runCleaning rereads the settings, runs the cleanup through
 * DbMaintenanceTasks so that it waits its turn behind other maintenance tasks, and then schedules
 * itself again. The daily chain starts only after scheduleNextCleaning is first called from
 * outside.
 */
package resto.db.cleaning.events;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.maintenance.DbMaintenanceTasks;
import resto.utils.log4j.RestoLogger;

/**
 * Таймер автоматической очистки журнала событий (раз в сутки, если очистка включена).
 */
public class CleanEventsTimer {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final CleanEventsTimer SINGLETON = new CleanEventsTimer();

    private static final long CLEANING_PERIOD_MS = TimeUnit.DAYS.toMillis(1);

    /** Сколько ждать завершения другой задачи обслуживания перед очисткой. */
    private static final long TASK_WAIT_TIMEOUT_MS = 60 * 60 * 1000L;

    /**
     * The thread is a daemon, so a pending cleanup does not keep the JVM alive at shutdown.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CleanEventsTimer");
        thread.setDaemon(true);
        return thread;
    });

    @Nullable
    private ScheduledFuture<?> nextCleaning;

    private CleanEventsTimer() {
    }

    @NotNull
    public static CleanEventsTimer getSingleton() {
        return SINGLETON;
    }

    /** Планирует очистку через сутки по текущим настройкам и отменяет ранее запланированную. */
    public synchronized void scheduleNextCleaning() {
        // The cancel passes false, so a cleanup that is already running is not interrupted. This
        // also lets runCleaning reschedule from its own thread while its own future is still
        // running.
        if (nextCleaning != null) {
            nextCleaning.cancel(false);
            nextCleaning = null;
        }
        if (!CleanEventsSettings.getCopyTransacted().isEnabled()) {
            return;
        }
        nextCleaning = executor.schedule(this::runCleaning, CLEANING_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    private void runCleaning() {
        try {
            CleanEventsSettings settings = CleanEventsSettings.getCopyTransacted();
            if (settings.isEnabled()) {
                DbMaintenanceTasks.tryRunDbMaintenanceTask(TASK_WAIT_TIMEOUT_MS, DbMaintenanceTasks.createCleanEventsTask(settings));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        } catch (Throwable e) {
            LOG.error.format(e, "Events cleaning failed");
        }
        scheduleNextCleaning();
    }
}
