/*
 * Flushes entity changes collected by AsyncEntityManager into the database on a single-thread
 * scheduler and reports flush progress and errors to other threads. start() schedules
 * flushIfNeeded every second. When isFlushCondition allows it, doFlushNow builds a flush task on
 * RestoExecutor and passes it to executeTask, retrying some failures. executeTask records the
 * outcome through beginExecute and endExecute. Timer state such as the last flushed revision, the
 * error fields and the unsaved-change date is guarded by stateLock, and notifyAll on that lock
 * wakes callers of waitUntilRevisionFlushed. A failed flush can be dumped to an XML file, which
 * initialize() reloads on the next run; initialize() must succeed before start() will schedule
 * anything.
 */
package resto.db;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.lang3.Validate;
import org.apache.commons.lang3.time.FastDateFormat;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.NamedThreadFactory;
import resto.RestoException;
import resto.ShutdownListener;
import resto.back.store.recompute.StoreSessionTemplate;
import resto.config.ServerComponent;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.core.RuntimeManager;
import resto.core.SystemEnvironment;
import resto.core.threadpool.ActivityExecutors;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.deleted.DeletedEntity;
import resto.db.hibernate.HibernateSession;
import resto.db.maintenance.DatabaseErrorCode;
import resto.db.revisions.RevisionDao;
import resto.db.revisions.RevisionManager;
import resto.replication.modifyingnode.SpecificModifyingNodeTemplate;
import resto.rpc.ServiceMethodCallStatistic;
import resto.utils.DateUtils;
import resto.utils.FileUtil;
import resto.utils.ShutdownLogHelper;
import resto.utils.Timeout;
import resto.utils.log4j.RestoLogger;
import resto.xml.XmlInputStreamFactory;
import resto.xml.XmlOutputStreamFactory;

/**
 * Организует периодический сброс изменений из контекста EntityManager
 * в транзакционный контекст Hibernate и, соответственно, в БД.
 */
public class EntitiesFlushTimer implements EntitiesDatabaseSynchronizer, ServerComponent, ShutdownListener {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final AsyncEntityManager entityManager;

    private final SpecificModifyingNodeTemplate specificModifyingNodeTemplate;
    private final RevisionManager revisionManager;
    /**
     * Single-thread executor that runs both the periodic flushIfNeeded and the tasks submitted by
     * flushNow, so flushes started through it never run at the same time.
     */
    private final ScheduledThreadPoolExecutor scheduler;
    /**
     * Set in start() and cancelled and cleared in onShutdown(); null means the periodic check is
     * not scheduled.
     */
    private ScheduledFuture<?> scheduledFlushTask;

    /**
     * Holds the thread currently inside the doFlushNow retry loop so that killFlush can interrupt
     * it from another thread.
     */
    @GuardedBy("flushLock")
    private AtomicReference<Thread> flushTimerThread = new AtomicReference<>(null);

    /**
     * Выставляется в {@link #initialize()}; без этого {@link #start()} не запускает таймер.
     */
    private boolean initialized = false;

    /**
     * Настройки, читаемые из {@link RestoCoreProperties}
     */
    private int maxFlushAttemptCount;
    /**
     * Quiet period after the last entity change: isFlushCondition flushes once more than this many
     * seconds have passed since the entity manager's last change date.
     */
    @GuardedBy("stateLock")
    private int minFlushPeriodSec;
    /**
     * Upper bound between flush attempts; maxFlushTimeout is rebuilt from it after every executed
     * task and whenever the setter changes it.
     */
    @GuardedBy("stateLock")
    private int maxFlushPeriodSec;
    @GuardedBy("stateLock")
    private Timeout maxFlushTimeout;

    // Состояние таймера:
    @GuardedBy("stateLock")
    private Date lastSuccessfulFlushDate;
    /**
     * One-shot request from waitUntilRevisionFlushed: isFlushCondition returns true once and
     * clears it, so the next one-second tick flushes regardless of the quiet period.
     */
    private boolean needFlushNow;
    /**
     * Последняя flush-ная ревизия сущностей читается не из
     * revisionManager, а из базы (потому что нужно обновлять ее, хотя не все транзакции заходили через
     * resto.db.EntityManager).
     */
    @GuardedBy("stateLock")
    private long lastFlushedRevision;
    /**
     * Поле нужно для того, чтобы отслеживать изменения, сделанные не через {@link AsyncEntityManager}.
     */
    private final AtomicLong lastBypassedRevision = new AtomicLong(0);
    /**
     * Дата самого раннего пока что неразлитого изменения.
     */
    @GuardedBy("stateLock")
    @Nullable
    private Date firstUnsavedChangeDate;
    /**
     * Бэкапы неразлитых изменений.
     */
    private final Map<Guid, CachedEntity> unsavedEntitiesBackup = new HashMap<>();
    /**
     * Пишутся в {@link #endExecute}, а через {@link #getLastException} и подобные методы
     * пробрасываются наверх.
     */
    @GuardedBy("stateLock")
    private boolean lastFlushFailed;
    @GuardedBy("stateLock")
    private DatabaseErrorCode lastErrorCode;
    @GuardedBy("stateLock")
    private Throwable lastException;
    @GuardedBy("stateLock")
    private Throwable lastExceptionInvalidData;

    /**
     * Both paths are resolved against the server home by getUnsavedDataFile; the backup name keeps
     * the previous dump when a new one is written, and loadUnsavedData falls back to it when the
     * main file is missing or unreadable.
     */
    public static final String FILENAME_UNSAVED_DATA = "data/unsaveddata.xml";
    public static final String FILENAME_UNSAVED_DATA_BACKUP = "data/unsaveddata.old.xml";
    public static final CachedEntity ALL_FIELDS_UPDATE = new DeletedEntity(Guid.EMPTY, "", Guid.EMPTY, null, null);

    /**
     * Thread-safe formatter used only for the timestamp suffix that renameBadFile appends to
     * unreadable or obsolete dump files.
     */
    private static final FastDateFormat REVERSE_DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd.HH.mm");

    /**
     * Dedicated lock classes, so each monitor appears under its own class name in thread dumps;
     * stateLock guards timer state and flushLock serializes doFlushNow.
     */
    private static class StateLock { }
    private static class FlushLock { }
    private final Object stateLock = new StateLock();
    private final Object flushLock = new FlushLock();

    /**
     * Набор слушателей flush-тасков таймера.
     */
    private final Collection<FlushTaskListener> flushTaskListeners = Sets.newLinkedHashSet();

    /**
     * @param entityManager источник flush-тасков и даты последнего изменения ({@link AsyncEntityManager#getLastChangeDate()})
     */
    public EntitiesFlushTimer(AsyncEntityManager entityManager,
                              SpecificModifyingNodeTemplate specificModifyingNodeTemplate,
                              RevisionManager revisionManager,
                              RestoCoreProperties restoProperties) {
        // One daemon thread; setting the maximum pool size to 1 as well keeps all scheduled work
        // on that thread.
        ScheduledThreadPoolExecutor scheduledExecutorService = ActivityExecutors.newScheduledThreadPoolExecutor(
                1, NamedThreadFactory.singleDaemon("FlushTimer"));
        scheduledExecutorService.setMaximumPoolSize(1);
        scheduler = scheduledExecutorService;

        this.entityManager = entityManager;
        this.specificModifyingNodeTemplate = specificModifyingNodeTemplate;
        this.revisionManager = revisionManager;

        // Periods are read once from properties here; the setters can change them later at runtime
        // under stateLock.
        minFlushPeriodSec = restoProperties.getMinFlushPeriodSec();
        maxFlushPeriodSec = restoProperties.getMaxFlushPeriodSec();
        // Builds the first max timeout from maxFlushPeriodSec, so it must come after the
        // assignment above.
        resetMaxTimeout();

        maxFlushAttemptCount = restoProperties.getFlushAttemptCount();
    }

    /**
     * Restarts the countdown after which isFlushCondition forces a flush even after a failure or
     * without recent changes; endExecute calls it after every executed task.
     */
    private void resetMaxTimeout() {
        synchronized (stateLock) {
            maxFlushTimeout = new Timeout(maxFlushPeriodSec, TimeUnit.SECONDS);
        }
    }

    public int getMinFlushPeriodSec() {
        synchronized (stateLock) {
            return minFlushPeriodSec;
        }
    }

    public void setMinFlushPeriodSec(int minFlushPeriodSec) {
        synchronized (stateLock) {
            this.minFlushPeriodSec = minFlushPeriodSec;
        }
    }

    public int getMaxFlushPeriodSec() {
        synchronized (stateLock) {
            return maxFlushPeriodSec;
        }
    }

    /**
     * Also rebuilds maxFlushTimeout, so the new period takes effect at once rather than after the
     * next flush.
     */
    public void setMaxFlushPeriodSec(int maxFlushPeriodSec) {
        synchronized (stateLock) {
            this.maxFlushPeriodSec = maxFlushPeriodSec;
            this.maxFlushTimeout = new Timeout(maxFlushPeriodSec, TimeUnit.SECONDS);
        }
    }

    /**
     * Загружает несохраненные данные из файла, если это включено в настройках.
     * Fail fast: если не получится, то сервис тоже ляжет.
     */
    @Override
    public void initialize() {
        // Unsaved data is loaded before initialized is set, so if loadUnsavedData throws, the flag
        // stays false and start() will not schedule the timer.
        if (RestoServiceLocator.get(RestoCoreProperties.class).isLoadUnsavedData()) {
            loadUnsavedData();
        }
        initialized = true;
    }

    /**
     * Если объект не был инициализирован (initialized = false) - таймер не будет запущен!
     */
    public void start() {
        if(!initialized) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Not starting %s: it is not initialized", getClass().getSimpleName()));
            }
            return;
        }

        // Clears bypassed revisions and reloads the flushed revision from the database's global
        // revision, which also covers transactions that never went through the entity manager.
        lastBypassedRevision.set(0);
        long dbLastFlushedRevision = HibernateSession.execReadonly(
                () -> (long)RestoServiceLocator.get(RevisionDao.class).getGlobalRevision());

        synchronized (stateLock) {
            lastFlushedRevision = dbLastFlushedRevision;

            // Registration and scheduling happen under stateLock together with the revision
            // assignment, so the first tick, one second later, sees the loaded revision;
            // fixed-rate runs never overlap, and a late run only delays the next one.
            RestoServiceLocator.get(RuntimeManager.class).addShutdownListener(this);
            scheduledFlushTask = scheduler.scheduleAtFixedRate(this::flushIfNeeded, 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Body of the one-second periodic task. It must not let exceptions escape, because the
     * executor stops running a fixed-rate task once that task throws.
     */
    private void flushIfNeeded() {
        RestoServiceLocator.get(BackgroundTaskTracker.class).setTaskName("EntitiesFlushTimer.flushIfNeeded");

        try {
            if (isFlushCondition()) {
                doFlushNow();
            }
        } catch (Throwable e) {
            LOG.warn.format(e, "Entities flush failed");
        }
    }

    @Override
    public void onShutdown() {
        LOG.debug("Shutting down EntitiesFlushTimer");

        // cancel(false) does not interrupt a flush already running on the scheduler thread; only
        // when cancellation succeeds does this thread run a final flush itself. A second call
        // finds the field null and does nothing.
        if (scheduledFlushTask != null) {
            boolean cancelled = scheduledFlushTask.cancel(false);
            scheduledFlushTask = null;

            if (cancelled) {
                ShutdownLogHelper.logShutdown("Flushing entities to database");

                try {
                    doFlushNow();
                } catch (RestoException e) {
                    // Only RestoException is caught here; other runtime exceptions from doFlushNow
                    // reach the shutdown caller.
                    LOG.warn.format(e, "Flush on shutdown failed. File should have been created: %s", FILENAME_UNSAVED_DATA);
                }
            }
        }
    }

    @Override
    public void killFlush() {
        // Interrupts the thread registered by doFlushNow; what the interrupt aborts depends on the
        // blocking calls inside the running task.
        Thread thread = flushTimerThread.get();
        if(thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void flushNow() throws RestoException {
        // Runs on the scheduler thread, so it queues behind any periodic flush in progress; the
        // caller then blocks until it finishes.
        Future<?> updateTask = scheduler.submit(() -> {
            RestoServiceLocator.get(BackgroundTaskTracker.class).setTaskName("EntitiesFlushTimer.flushNow");
            doFlushNow();
        });

        try {
            updateTask.get();
        } catch (InterruptedException | ExecutionException e) {
            // An ExecutionException carries the flush failure; RestoException.rethrow turns it, or
            // an interruption, into the exception thrown to the caller.
            throw RestoException.rethrow(e);
        }
    }

    @Override
    public void flushOnStartup() throws RestoException {
        // This must run outside the executor context, as doFlushNow requires.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        // Runs directly on the calling thread rather than the scheduler, so it works before
        // start() has scheduled anything.
        doFlushNow();
    }

    /**
     * Сбрасывает изменения в БД, повторяя попытку при восстановимых ошибках.
     */
    private void doFlushNow() {
        // The flush opens its own Hibernate transactions, so it must not run inside the executor
        // context or inside an already open session.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        Validate.isTrue(!HibernateSession.isOpened(), "Cannot flush: another hibernate transaction is in progress");

        // In read-only mode nothing is written and no error is recorded, so lastFlushedRevision
        // does not advance.
        if (!RestoServiceLocator.get(RestoCoreProperties.class).isDbWriteEnabled()) {
            LOG.warn.format("Modified entities NOT FLUSHED: we are in READ ONLY mode.");
            return;
        }

        synchronized(flushLock) {
            flushTimerThread.set(Thread.currentThread());

            // Retry budget example: with maxFlushAttemptCount 3, failures leave 2, then 1, then 0,
            // and the third failure is rethrown; a value of 1 or less allows a single attempt. A
            // task that reports it cannot succeed on retry is rethrown at once.
            int attemptCount = maxFlushAttemptCount;
            do {
                // Each attempt builds a fresh task on RestoExecutor, after executeTask has handed
                // the previous failed task's entities back through readd.
                EntitiesFlushTask task = RestoServiceLocator.get(RestoExecutor.class)
                        .execNow((Callable<EntitiesFlushTask>) entityManager::generateUpdateTask, false);
                try{
                    executeTask(task);
                    break;
                } catch (RuntimeException e) {
                    --attemptCount;
                    if (attemptCount <= 0 || !task.isMaySucceedOnRetry()) {
                        throw e;
                    }
                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format(
                                "Recoverable error on flush. %d of %d attempts remain", attemptCount, maxFlushAttemptCount), e);
                    }
                }
            } while (true);

            flushTimerThread.set(null);
        }
    }

    /**
     * Выполнить поставку на сохранение в БД, а для незафлашенных транзакций обновить ревизию.
     */
    protected void executeTask(EntitiesFlushTask task) {
        // An empty task means nothing went through the entity manager, so only revision
        // bookkeeping runs, in the else branch.
        if (!task.isEmpty()) {
            // beginExecute runs before execute, so getUnsavedPeriodMillis sees the unsaved-change
            // date while the write is in progress.
            beginExecute(task);

            // Передаем таску слушателей таймера:
            task.setListeners(flushTaskListeners);

            // Errors are collected instead of thrown at once, so readd, endExecute and the
            // dump-file handling below still run; the error is rethrown only at the end.
            Throwable taskError;
            try {
                task.execute();
                taskError = task.getException();
            } catch (Throwable t) {
                LOG.error.format(t, "Internal error during flush task");
                taskError = t;
            }

            // Entities from a failed task, and any the task lists for rollback, are passed back to
            // the entity manager in a transaction; a failure here is only logged.
            if (!task.isSucceeded() || !task.getEntitiesToRollback().isEmpty()) {
                try {
                    entityManager.runTransacted(() -> entityManager.readd(task), false);
                } catch (Exception e) {
                    LOG.error.format(e, "Entities readd failed");
                }
            }

            // endExecute records the outcome and notifies waiters before the file work, so the new
            // state is visible even while file operations run.
            endExecute(task);

            File unsavedDataFile = getUnsavedDataFile(FILENAME_UNSAVED_DATA);
            File unsavedDataBackupFile = getUnsavedDataFile(FILENAME_UNSAVED_DATA_BACKUP);
            // On success both dump files are removed; on failure the dump is written only when the
            // property enables it.
            if (task.isSucceeded()) {
                try {
                    FileUtil.tryDeleteIfExists(unsavedDataFile);
                    FileUtil.tryDeleteIfExists(unsavedDataBackupFile);
                } catch (Throwable e) {
                    LOG.warn.format(e, "Cannot delete unsaved data file");
                }
            } else if (RestoServiceLocator.get(RestoCoreProperties.class).isDumpUnsavedData()) {
                dumpUnsavedData(task, unsavedDataFile, unsavedDataBackupFile);
            }

            if (taskError != null) {
                throw RestoException.rethrow(taskError);
            }
        } else {
            // Narrowed to int to compare with the int task revisions; Math.toIntExact throws
            // ArithmeticException if the value exceeds the int range.
            int bypassedRevision = Math.toIntExact(lastBypassedRevision.get());
            boolean bypass;
            synchronized (stateLock) {
                // Example: with lastFlushedRevision 100 and bypassed revision 103, bypass is set,
                // global revision 103 is written to the database, and lastFlushedRevision rises to
                // 103. skipRevisions with a task revision of, say, 101 then leaves 103 in place.
                bypass = lastFlushedRevision < bypassedRevision;

                // Понадобится для подсчета периода несохраненных изменений
                if (bypass) {
                    firstUnsavedChangeDate = new Date();
                }
            }

            // The database write runs outside stateLock. If it throws, the exception leaves
            // executeTask with firstUnsavedChangeDate still set, so the unsaved period keeps
            // growing until a later flush.
            if (bypass) {
                HibernateSession.exec(() -> {
                    // Были транзакции в обход EntityManager: поднимаем глобальную ревизию в базе
                    // до последней обойденной
                    RestoServiceLocator.get(RevisionDao.class).updateGlobalRevision(bypassedRevision);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("Revision: %d updated for not flushed (bypassing) transactions", bypassedRevision));
                    }
                });
            }

            synchronized (stateLock) {
                if (bypass) {
                    // Выставляем последнюю пропущенную ревизию
                    skipRevisions(bypassedRevision);
                    // сбрасываем дату первого несохраненного изменения
                    firstUnsavedChangeDate = null;
                }

                // Advances past the empty task's own revision, so waiters for that revision are
                // released even though no rows were written.
                skipRevisions(task.getRevision());
            }
        }
    }

    /**
     * Moves the previous dump to the backup name, then writes the task's unsaved data as XML.
     * Every failure is logged and swallowed, so the flush error, not a file error, reaches the
     * caller.
     */
    private static void dumpUnsavedData(EntitiesFlushTask task, File unsavedDataFile, File unsavedDataBackupFile) {
        try {
            // Renaming first keeps the older dump as the fallback that loadUnsavedData reads if
            // the new one turns out unreadable.
            FileUtil.tryRenameIfExists(unsavedDataFile, unsavedDataBackupFile);
        } catch (Throwable e) {
            LOG.warn.format(e, "Cannot rename %s to %s", unsavedDataFile, unsavedDataBackupFile);
        }

        try {
            UnsavedData data = task.getUnsavedData();

            if(LOG.isInfoEnabled()) {
                LOG.info("Saving unsaved entities to " + unsavedDataFile);
            }

            // getParentFile returns null for a bare file name, in which case there is no directory
            // to create.
            if (unsavedDataFile.getParentFile() != null) {
                FileUtil.tryMkDirs(unsavedDataFile.getParentFile());
            }
            FileOutputStream out = new FileOutputStream(unsavedDataFile);
            try {
                XMLStreamWriter w = XmlOutputStreamFactory.createWriter(out);
                data.save(w);
            } finally {
                try {
                    out.close();
                } catch (Throwable e) {
                    LOG.warn.format(e, "Cannot close %s", unsavedDataFile);
                }
            }
        } catch (Throwable e) {
            LOG.warn.format(e, "Cannot save unsaved entities to %s", unsavedDataFile);
        }
    }

    private static File getUnsavedDataFile(String filename) {
        return RestoServiceLocator.get(SystemEnvironment.class).getRestoHomeFile(filename);
    }

    /**
     * Отмечает начало сброса: запоминает дату первого несохраненного изменения
     * и синхронизирует бэкапы таска.
     */
    private void beginExecute(@NotNull EntitiesFlushTask task) {
        // Keeps the earliest date across several failed flushes in a row, so the unsaved period
        // counts from the first unflushed change.
        synchronized (stateLock) {
            if (firstUnsavedChangeDate == null)
                firstUnsavedChangeDate = new Date();

            // The task and the timer's backup map are synchronized under stateLock; endExecute
            // clears the map only after a successful flush.
            task.syncBackups(unsavedEntitiesBackup);
            stateLock.notifyAll();
        }
    }

    /**
     * Raises lastFlushedRevision to maxRevision and never lowers it, then wakes threads waiting on
     * stateLock in waitUntilRevisionFlushed.
     */
    private void skipRevisions(int maxRevision) {
        synchronized (stateLock) {
            this.lastFlushedRevision = Math.max(lastFlushedRevision, maxRevision);
            stateLock.notifyAll();
        }
    }

    private void endExecute(@NotNull EntitiesFlushTask task) {
        synchronized (stateLock) {
            // A failed flag makes isFlushCondition skip the quiet-period trigger, so a retry
            // starts only on an explicit request, bypassed revisions or maxFlushTimeout, which is
            // restarted below.
            this.lastFlushFailed = !task.isSucceeded();

            resetMaxTimeout();

            this.lastErrorCode = task.getErrorCode();
            this.lastException = task.getException();
            this.lastExceptionInvalidData = task.getInvalidDataException();

            if (task.isSucceeded()) {
                // On success the revision is taken from the task, and the unsaved date and backups
                // are cleared, so getUnsavedPeriodMillis returns 0.
                lastFlushedRevision = task.getRevision();
                lastSuccessfulFlushDate = new Date();
                firstUnsavedChangeDate = null;
                unsavedEntitiesBackup.clear();
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Revision: %d%s", lastFlushedRevision, task.isSucceeded() ? " was flushed" : " failed to flush"));
            }
            stateLock.notifyAll();
        }
    }

    /**
     * Decides on each tick, in this order: runtime not working, explicit request, bypassed
     * revisions, max timeout, last failure, then the quiet period since the last change.
     */
    private boolean isFlushCondition() {
        if (!RestoServiceLocator.get(RuntimeManager.class).isWorking()) {
            return false;
        }

        // An explicit request is honoured even after a failed flush, because it is checked before
        // lastFlushFailed.
        if(this.needFlushNow) {
            this.needFlushNow = false;
            return true;
        }

        long bypassedRevision = lastBypassedRevision.get();

        synchronized(stateLock) {
            // Bypassed revisions force a flush; for an empty task, executeTask then moves the
            // global revision in the database forward.
            if (lastFlushedRevision < bypassedRevision) {
                return true;
            }
            if (maxFlushTimeout.occured()) {
                return true;
            }
            if (lastFlushFailed) {
                return false; // после неудачного сброса ждем только maxFlushTimeout
            }

            Date lastChangeDate = entityManager.getLastChangeDate();
            if(lastChangeDate == null) {
                return false; // nothing to flush
            }

            Date currentTime = new Date();
            // Example: with minFlushPeriodSec 5 and the last change 6000 ms ago, 6000 > 5000 and a
            // flush runs; at exactly 5000 ms it does not, and the next tick decides again.
            if ((currentTime.getTime() - lastChangeDate.getTime()) > 1000 * minFlushPeriodSec) {
                return true;
            }
            return false;
        }
    }

    @Override
    public long getLastFlushedRevision() {
        synchronized (stateLock) {
            return lastFlushedRevision;
        }
    }

    @Override
    @Nullable
    public Date getLastSuccessfulFlushDate() {
        synchronized (stateLock) {
            return lastSuccessfulFlushDate;
        }
    }

    @Override
    public boolean waitUntilRevisionFlushed(long targetRevision) throws InterruptedException, FlushFailedException {
        // Calls the bounded variant, which throws FlushFailedException on a recorded error instead
        // of waiting further.
        synchronized(stateLock) {
            return waitUntilRevisionFlushed(targetRevision, false);
        }
    }

    /**
     * Loops until the revision is flushed, an error is recorded (bounded mode only) or the timeout
     * runs out; with waitForever the limit is Long.MAX_VALUE and recorded errors are ignored.
     */
    private boolean waitUntilRevisionFlushed(long targetRevision, boolean waitForever) throws InterruptedException, FlushFailedException {
        synchronized (stateLock) {
            long startTime = System.nanoTime();

            try {
                long lastLoggedRevision = -1;
                // Ограничивает ожидание, если не требуется ждать вечно
                Timeout timeout = new Timeout(waitForever ? Long.MAX_VALUE : maxFlushPeriodSec * 2000L);
                do {
                    if (lastFlushedRevision >= targetRevision) {
                        return true; // успешно ожидали требуемую ревизию
                    } else if (lastException != null && !waitForever) {
                        throw new FlushFailedException("Flush to database failed", lastException);
                    }

                    // Set on every round, so each tick during the wait triggers another flush even
                    // after the previous tick consumed the flag.
                    needFlushNow = true; // Просим таймер сбросить изменения немедленно

                    // Logs only when the flushed revision has changed since the last log line,
                    // instead of once per round while nothing moves.
                    if (lastLoggedRevision != lastFlushedRevision) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("Waiting for revision to be flushed: %d, last flushed revision: %d", targetRevision, lastFlushedRevision));
                        }
                        lastLoggedRevision = lastFlushedRevision;
                    }
                    // Ждем оповещения о сбросе, но не дольше секунды
                    timeout.waitOn(stateLock, 1000);
                } while (!timeout.occured());

                return false; // время тайм-аута вышло, а ревизия пока что не разлита
            } finally {
                // Wait time is recorded in finally, so normal returns, timeouts and
                // FlushFailedException are all measured.
                long finishTime = System.nanoTime();
                ServiceMethodCallStatistic.logWaitFlushTime(finishTime - startTime);
            }
        }
    }

    public long getLastBypassedRevision() {
        return lastBypassedRevision.get();
    }

    @Override
    public void updateLastBypassedRevision(long newBypassedRevision) {
        // Atomic maximum without a lock: with 50 stored, reporting 48 leaves 50 and reporting 55
        // stores 55, so the value never goes backwards under concurrent calls.
        long updated = lastBypassedRevision.accumulateAndGet(newBypassedRevision, Math::max);
        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Revision %d bypasses EntityManager. Last bypassed revision now %d. Last flushed revision now %d",
                    newBypassedRevision, updated, lastFlushedRevision));
    }

    /**
     * @return период в миллисекундах, в течение которого обрабатываемые ядром изменения не разлиты в базу.
     *         Если изменения все уже разлиты или ничего не обрабатывается - 0;
     */
    @Override
    public long getUnsavedPeriodMillis() {
        synchronized (stateLock) {
            // Null means nothing is pending: it is cleared after a successful flush and after a
            // bypassed-revision update.
            if (firstUnsavedChangeDate == null) {
                return 0;
            }

            Date flushTime = lastSuccessfulFlushDate;
            if (flushTime == null) {
                // Еще не флашили в базу, будем считать от момента запуска сервера
                flushTime = RestoServiceLocator.get(RuntimeManager.class).getStartTime();
            }

            // A flush at or after the first unsaved change means that change was already saved;
            // for example, a change at t=5 s and a flush at t=7 s give 0.
            if (DateUtils.isAfterOrEqual(flushTime, firstUnsavedChangeDate)) {
                return 0;
            }

            // Otherwise the period runs from the first unsaved change until now, for example 30000
            // for a change made 30 seconds ago.
            return System.currentTimeMillis() - firstUnsavedChangeDate.getTime();
        }
    }

    @Override
    public DatabaseErrorCode getLastErrorCode() {
        synchronized (stateLock) {
            return lastErrorCode;
        }
    }

    @Override
    public Throwable getLastException() {
        synchronized (stateLock) {
            return lastException;
        }
    }

    @Override
    public Throwable getLastExceptionInvalidData() {
        synchronized (stateLock) {
            return lastExceptionInvalidData;
        }
    }

    /**
     * Reads the main dump, falling back to the backup, and applies it only when its revision is
     * not older than the latest committed one. Any exception is wrapped in RestoException, so
     * initialize() fails.
     */
    private void loadUnsavedData() {
        String filename = FILENAME_UNSAVED_DATA;
        try {
            UnsavedData data = tryReadUnsavedData(filename);
            if (data == null) {
                filename = FILENAME_UNSAVED_DATA_BACKUP;
                data = tryReadUnsavedData(filename);
            }
            if (data == null) {
                return;
            }

            final int unsavedDataRevision = data.getRevision();
            final int entitiesRevision = revisionManager.getMaxCommittedRevision();

            LOG.info(String.format("Loaded unsaved data. Data revision: %d, database revision: %d",
                    unsavedDataRevision, entitiesRevision));

            // The committed revision is read from the revision manager, and a value of 0 stops
            // loading with an error before the comparison below.
            if(entitiesRevision == 0) {
                throw new IllegalStateException("Revision manager not initialized");
            }

            // Example: a data revision of 120 against a committed revision of 118 or 120 is
            // applied; 110 against 118 is obsolete, and its file is renamed aside so it is not
            // read again.
            if (unsavedDataRevision >= entitiesRevision) {
                applyUnsavedData(data);
            } else {
                LOG.warn.format("Unsaved entities are obsolete, ignoring");
                renameBadFile(RestoServiceLocator.get(SystemEnvironment.class).getRestoHomeFile(filename));
            }
        } catch (Exception e) {
            throw RestoException.wrap(e)
                    .format("Failed to load unsaved entities from file %s. Server will be stopped", filename);
        }
    }


    /**
     * Метод принципиально не судит данные по версии. Его задача - взять данные по конкретному файлу.
     */
    @Nullable
    private UnsavedData tryReadUnsavedData(String filename) {
        File file = getUnsavedDataFile(filename);
        // A missing file is not an error; returning null lets the caller try the backup or skip
        // loading.
        if (!file.exists()) {
            return null;
        }

        if (LOG.isInfoEnabled()) {
            LOG.info("Loading unsaved data from " + file);
        }

        try(FileInputStream in = new FileInputStream(file)) {
            XMLStreamReader xmlReader = XmlInputStreamFactory.createReader(in);
            return UnsavedData.load(xmlReader, entityManager);
        } catch (Exception e) {
            LOG.warn.format(e, "Error reading unsaved data from %s", file);
            renameBadFile(file);
            return null;
        }
    }

    private static void renameBadFile(File file) {
        // The new name appends the current time, in yyyy-MM-dd.HH.mm form, and .bad.xml to the
        // original path.
        String now = REVERSE_DATE_FORMAT.format(new Date());
        File suggestedFile = new File(String.format("%s.%s.bad.xml", file.getPath(), now));
        FileUtil.renameFileToSomeNew(file, suggestedFile);
    }

    /**
     * Применяет загруженные несохраненные данные к EntityManager.
     * Вынесен отдельным методом для юнит-тестирования
     */
    @VisibleForTesting
    protected void applyUnsavedData(@NotNull final UnsavedData data) {
        // Built before merging, so the modifying-node template can look up each entity's last
        // modifying node from the dump.
        Function<Guid, Guid> lastModifyNodeFunction = buildLastModifyNodeFunction(data);

        final EntitiesFlushTask flushTask = EntitiesFlushTask.fromUnsavedData(data);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("Rescheduling flush task %s from unsaved data %s", flushTask, data));
        }
        specificModifyingNodeTemplate.processWith(() -> {
            StoreSessionTemplate.create().disableStoreCostsRecalculating().exec(() -> {
                // Resets the revision counter to one below the dump's revision (119 for a dump at
                // 120) before merging its entities, inside a store session with cost recalculation
                // turned off.
                revisionManager.reset(data.getRevision() - 1);
                entityManager.mergeAllUnsavedData(flushTask);
            });
        }, lastModifyNodeFunction);
    }

    /**
     * @param unsavedData данные, загруженные из unsaveddata.xml
     * @return функция, возвращающая lastModifyNode сущности из unsaveddata.xml,
     * либо null, если сущность там не упомянута.
     */
    @NotNull
    private static Function<Guid, Guid> buildLastModifyNodeFunction(@NotNull final UnsavedData unsavedData) {
        // Presized to the entity count; if an id occurs twice, the later entity's node replaces
        // the earlier one.
        int size = unsavedData.getEntities().size();
        Map<Guid, Guid> modifiers = new HashMap<>(size);

        for(CachedEntity e : unsavedData.getEntities()){
            modifiers.put(e.getId(), e.getLastModifyNode());
        }

        return entityId -> {
            // containsKey separates an id mapped to a null node, which is returned silently, from
            // an absent id, which is logged at debug level and also yields null.
            if(modifiers.containsKey(entityId)) {
                return modifiers.get(entityId);
            } else if(LOG.isDebugEnabled()) {
                LOG.debug(String.format("Saving or updating entity not mentioned in unsaveddata.xml: %s", entityId));
            }
            return null;
        };
    }

    /**
     * Сбрасывает отложенный flush в EntityManager и сведения о прошлых ошибках сброса.
     */
    @Override
    public void clearPendingFlush() {
        // Clears the entity manager's pending flush on the executor first, then the recorded
        // errors. Clearing lastFlushFailed re-enables the quiet-period trigger in
        // isFlushCondition, and clearing lastException stops waitUntilRevisionFlushed from
        // throwing the old error.
        RestoServiceLocator.get(RestoExecutor.class).execNow((Runnable) entityManager::clearPendingFlush, false);
        LOG.debug("Clearing previous flush errors, if any...");

        synchronized (stateLock) {
            this.lastErrorCode = null;
            this.lastException = null;
            this.lastExceptionInvalidData = null;
            this.lastFlushFailed = false;
        }
    }

    /**
     * Подписаться на флеш, чтобы реагировать на создаваемые пакеты @param listener слушатель событий
     * @return true, если слушатель успешно добавлен, false - если слушатель уже добавлен.
     *         Сравнение слушателей идет по equals.
     */
    @Override
    public boolean subscribe(FlushTaskListener listener) {
        // The set keeps insertion order and is handed as-is to each non-empty task in executeTask,
        // so a listener added now is seen by the next task.
        return flushTaskListeners.add(listener);
    }

    /**
     * Отписаться от флеша.
     * @param listener слушатель событий
     * @return true, если слушатель успешно удален, false - если его там не было.
     *         Сравнение слушателей идет по equals.
     */
    @Override
    public boolean unsubscribe(FlushTaskListener listener) {
        return flushTaskListeners.remove(listener);
    }
}
