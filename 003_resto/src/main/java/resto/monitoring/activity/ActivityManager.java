/*
 * Tracks what the server is doing: incoming requests keyed by call id, and background tasks keyed
 * by the id of the thread running them. It can also kill a service call and check through SQL
 * Server whether a database process is still alive. Requests pass through a per-thread
 * current-request slot and a shared map, from startTracking to finishTracking. Background tasks
 * are registered per thread with startBackgroundTracking, optionally named with setTaskName, and
 * closed with endBackgroundTracking. Both maps are emptied completely once they hold more than
 * 100000 entries, so a request or task can disappear before it is finished.
 */
package resto.monitoring.activity;

import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.classic.Session;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.NamedThreadFactory;
import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.core.threadpool.ActivityExecutors;
import resto.core.threadpool.BackgroundTaskTracker;
import resto.db.EntitiesFlushTask;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.mssql.SqlServerHelper;
import resto.rpc.ServiceCallHibernateSessionListener;
import resto.rpc.ServiceMethodCallInfo;
import resto.rpc.ServiceMethodCallStatistic;
import resto.rpc.ServiceMethodCaller;
import resto.utils.log4j.LastLogEventAppender;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;
import resto.utils.threaddump.ThreadDumper;

/**
 * ActivityManager собирает статистику о запросах, пришедших на сервер РМС.
 */
public class ActivityManager implements BackgroundTaskTracker, ThreadDumper {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Limit checked before each insert; at 100001 entries the whole map is cleared, not just the
     * oldest entries.
     */
    private static final long MAX_REQUESTS_SIZE = 100000L;
    /**
     * The request handled by the current thread, set by startTracking and removed by
     * finishTracking when the request is found in the map.
     */
    private static final ThreadLocal<RequestInfo> TL_CURRENT_REQUEST = new ThreadLocal<>();

    private final static ServiceCallHibernateSessionListener REQUEST_HIBERNATE_SESSION_LISTENER;
    private final static ServiceCallHibernateSessionListener SERVICE_CALL_HIBERNATE_SESSION_LISTENER;

    static {
        // Runs once, at class load; the root-logger appender receives a supplier of the current
        // thread's request, so log events can be tied to that request.
        Appender lastLogEventAppender = new LastLogEventAppender("ActivityManager", ActivityManager::getCurrentRequestInfo);
        Logger.getRootLogger().addAppender(lastLogEventAppender);

        // Hibernate session listener keyed by the current thread's RequestInfo.
        REQUEST_HIBERNATE_SESSION_LISTENER = new ServiceCallHibernateSessionListener(
                ActivityManager::getCurrentRequestInfo,
                ServiceMethodCaller::getCurrentCallInfoStatistics,
                ServiceMethodCallStatistic::logHibernateSession
        );

        HibernateSession.addSessionLifecycleListener(REQUEST_HIBERNATE_SESSION_LISTENER);

        // Second listener keyed by the current service call; the long-running-call queries,
        // forgetSession and the call-id check before a kill all go through this one.
        SERVICE_CALL_HIBERNATE_SESSION_LISTENER = new ServiceCallHibernateSessionListener(
                ServiceMethodCaller::getCurrentCallInfo,
                ServiceMethodCaller::getCurrentCallInfoStatistics,
                ServiceMethodCallStatistic::logHibernateSession
        );

        HibernateSession.addSessionLifecycleListener(SERVICE_CALL_HIBERNATE_SESSION_LISTENER);
    }

    /**
     * Shared between threads, so concurrent maps are used; entries are removed on finish, or all
     * at once by the overflow cleanup.
     */
    private final Map<Guid, RequestInfo> requests = new ConcurrentHashMap<>();
    private final Map<Long, BackgroundTaskInfo> backgroundTasks = new ConcurrentHashMap<>();

    /**
     * Исполнитель проверок состояния процессов БД.
     */
    private final ExecutorService executorService = ActivityExecutors.newSingleThreadExecutor(NamedThreadFactory.singleDaemon("ActivityManager"));

    /**
     * Получить данные о текущем запросе.
     */
    @Nullable
    public static RequestInfo getCurrentRequestInfo() {
        return TL_CURRENT_REQUEST.get();
    }

    /**
     * Only an explicit false means lost; null (nothing to check) counts as not lost.
     */
    public static boolean isDbProcessLost(@Nullable Boolean dbProcessAlive) {
        return dbProcessAlive != null && !dbProcessAlive;
    }

    /**
     * True on recovery: for example, current null or true with previous false gives true, and
     * current false gives false.
     */
    public static boolean isDbProcessBecomeNormal(@Nullable Boolean dbProcessAlive, boolean prevDbProcessAlive) {
        return !isDbProcessLost(dbProcessAlive) && !prevDbProcessAlive;
    }

    /**
     * Lost and the threshold already in the past; a lost process with a future threshold still
     * gives false.
     */
    public static boolean isDbProcessLostAfterThreshold(@Nullable Boolean dbProcessAlive, Date threshold) {
        return isDbProcessLost(dbProcessAlive) && threshold.before(new Date());
    }

    public static boolean isDbProcessLostAfterKill(@Nullable Boolean dbProcessAlive, boolean killFlush) {
        return isDbProcessLost(dbProcessAlive) && killFlush;
    }

    /**
     * Для поручения убить запрос по требованию.
     */
    public boolean killRequest(Guid requestId, String forcedReason) {
        // Unknown or already finished ids give false without side effects.
        RequestInfo req = requests.get(requestId);
        if (req != null) {
            return killCall(req, forcedReason);
        }
        return false;
    }

    /**
     * Для поручения убить вызов сервиса.
     */
    public static boolean killCall(@NotNull ServiceMethodCallInfo callInfo, @Nullable String reason) {
        // The killed flag makes this run once per call: a second call returns false and does
        // nothing more.
        if (!callInfo.isKilled()) {
            callInfo.setKilled(true);
            callInfo.setKillReason(reason);
            callInfo.setKiller(Thread.currentThread());
            // Order: mark the call as killed and record who killed it, pass its session to
            // tryCloseSession if there is one, interrupt the executing thread, then try to kill
            // its database process.
            Optional.of(callInfo)
                    .map(ServiceMethodCallInfo::getDbSession)
                    .ifPresent(ActivityManager::tryCloseSession);
            callInfo.tryInterruptCurrentThread();
            tryKillCallDbProcess(callInfo);
            return true;
        }
        return false;
    }

    /**
     * Начинает отслеживать запрос.
     */
    public void startTracking(@NotNull RequestInfo request) {
        // Runs before the put, so a new request is never lost by the cleanup it triggers itself.
        cleanupRequests();
        TL_CURRENT_REQUEST.set(request);
        requests.put(request.getCallId(), request);
    }

    /**
     * Завершает отслеживание запроса.
     */
    public void finishTracking(Guid requestId, double execTimeInMs) {
        RequestInfo request = requests.get(requestId);
        if (request == null) {
            LOG.debug.format("Request is not in requests map: %s", requestId);
        } else {
            // Duration and finish date are set on the object before it leaves the map, so holders
            // of the reference still see the final values.
            request.setDurationMs(execTimeInMs);
            request.setFinishDate(new Date());
            cleanupRequest(request);
            TL_CURRENT_REQUEST.remove();
        }
    }

    /**
     * Начинает отслеживание запроса при вызове сервиса.
     */
    @Nullable
    public ServiceMethodCallInfo startTrackingServiceCall(@NotNull RequestInfo callInfo) {
        cleanupRequests();
        // Returns null when the call was newly registered, or the entry already stored under that
        // id, which is left unchanged; the thread-local is not set here.
        return requests.putIfAbsent(callInfo.getCallId(), callInfo);
    }

    /**
     * Завершает трекинг запроса при вызове сервиса.
     */
    public void finishTrackingServiceCall(@NotNull Guid requestId) {
        RequestInfo request = requests.get(requestId);
        if (request != null) {
            cleanupRequest(request);
        } else {
            LOG.debug.format("Request is not in requests map: %s", requestId);
        }
    }

    /**
     * Возвращает информацию о запросе по токену запроса из MDC.
     * Возвращает null, если запрос с заданным идентификатором не найден.
     */
    public RequestInfo getRequestInfoById() {
        // The request token is taken from the MDC of the calling thread, so this only finds
        // requests whose token was put in the MDC.
        String requestId = MdcUtils.getRequestToken();
        Guid guid = Guid.parseUUID(requestId);

        return requests.get(guid);
    }

    /**
     * Начать отслеживание фоновой задачи.
     *
     * @param agent Имя агента (имя задачи можно позже задать с помощью setTaskName()).
     */
    @Override
    public void startBackgroundTracking(@NotNull String agent) {
        startBackgroundTracking(agent, null);
    }

    /**
     * Начать отслеживание фоновой задачи.
     *
     * @param agent    Имя агента.
     * @param taskName Имя задачи.
     */
    @Override
    public void startBackgroundTracking(@NotNull String agent, @Nullable String taskName) {
        try {
            Thread thread = Thread.currentThread();
            // при переполнении карта фоновых задач очищается целиком
            if (backgroundTasks.size() > MAX_REQUESTS_SIZE) {
                LOG.warn.format("Max size of backgroundTasks map exceeded, perform cleanup: %s", backgroundTasks.size());
                backgroundTasks.clear();
            }
            // A token is generated when missing, so that requireNonNull below normally succeeds
            // and each task carries a request id.
            if (MdcUtils.getRequestToken() == null) {
                MdcUtils.putRequestToken();
            }
            BackgroundTaskInfo backgroundTask = new BackgroundTaskInfo(thread, agent, taskName, new Date(), Objects.requireNonNull(MdcUtils.getRequestToken()));
            // One entry per thread: a second start on the same thread replaces the earlier task.
            backgroundTasks.put(thread.getId(), backgroundTask);
        } catch (Exception e) {
            // Errors are only logged, so tracking failures never break the task being tracked.
            LOG.warn("Error processing startBackgroundTracking", e);
        }
    }

    /**
     * Установить имя фоновой задачи. Должен вызываться после startBackgroundTracking().
     */
    @Override
    public void setTaskName(String taskName) {
        try {
            Thread thread = Thread.currentThread();
            BackgroundTaskInfo backgroundTask = backgroundTasks.get(thread.getId());
            if (backgroundTask != null) {
                backgroundTask.setTaskName(taskName);
            } else {
                LOG.warn.format("Thread: %s is not registered to specify for task name: %s", thread.getName(), taskName);
            }
        } catch (Exception e) {
            LOG.warn("Error processing setTaskName", e);
        }
    }

    /**
     * Закончить отслеживание фоновой задачи.
     */
    @Override
    public void endBackgroundTracking() {
        try {
            Thread currentThread = Thread.currentThread();
            // Removed before the duration is fixed; the MDC token is reset even when this thread
            // had no entry.
            BackgroundTaskInfo backgroundTask = backgroundTasks.remove(currentThread.getId());
            if (backgroundTask != null) {
                backgroundTask.fixateDurationMs();
                if (backgroundTask.getTaskName() == null) {
                    LOG.warn.format("Task name is not specified for agent: %s", backgroundTask.getAgentName());
                }
            }
            MdcUtils.putRequestToken(null, null);
        } catch (Exception e) {
            LOG.warn("Error processing endBackgroundTracking", e);
        }
    }

    @NotNull
    public Collection<RequestInfo> getIncomingRequests() {
        // Live view of the concurrent map, not a snapshot; it changes as requests start and
        // finish.
        return requests.values();
    }

    @NotNull
    public Collection<BackgroundTaskInfo> getBackgroundTasks() {
        return backgroundTasks.values();
    }

    /**
     * Возвращает информацию о вызовах сервиса с продолжительностью более <code>sessionDurationThresholdSec</code>
     * секунд.
     */
    @NotNull
    public Map<Session, ServiceMethodCallInfo> getLongRunningServiceCalls(int sessionDurationThresholdSec) {
        return SERVICE_CALL_HIBERNATE_SESSION_LISTENER.getLongRunningServiceCalls(sessionDurationThresholdSec);
    }

    /**
     * Удаляет запись о сессии из коллекции известных экземпляров сессии.
     *
     * @param session сессия
     */
    public void forgetSession(@NotNull Session session) {
        SERVICE_CALL_HIBERNATE_SESSION_LISTENER.forgetSession(session);
    }

    /**
     * Проверить, жив ли процесс БД текущей задачи сброса объектов ({@link EntitiesFlushTask}).
     */
    @Nullable
    public Boolean checkFlushDbRequestAlive() {
        return checkDbRequestAlive(EntitiesFlushTask.getCurrentDbProcessId());
    }

    /**
     * Проверить, живо ли соединение с БД.
     *
     * @param processId Id процесса соединения с БД
     */
    @Nullable
    public Boolean checkDbRequestAlive(@Nullable Integer processId) {
        // The check runs on a single daemon thread and the caller waits at most 5 seconds.
        Future<Boolean> future = null;
        try {
            future = executorService.submit(() -> {
                BackgroundTaskTracker tracker = RestoServiceLocator.get(BackgroundTaskTracker.class);
                // Names the task on the executor thread, so it shows up named in the background
                // task list.
                tracker.setTaskName("ActivityManager.isDbRequestAlive");
                return isDbRequestAlive(processId);
            });
            return future.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            LOG.error("Timeout occurs while check db process state", e);
            // On timeout the check is cancelled with interruption and false is returned, which
            // isDbProcessLost treats as a lost process.
            if (future != null) {
                future.cancel(true);
            }
            return false;
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and failures inside the check are rethrown through RestoException
            // rather than being mapped to a result.
            throw RestoException.rethrow(e);
        }
    }

    private static void tryKillCallDbProcess(@NotNull ServiceMethodCallInfo callInfo) {
        Integer dbProcessId = callInfo.getDbProcessId();

        // A call with no recorded database process has nothing to kill.
        if (dbProcessId == null) {
            return;
        }

        LOG.info.format("Trying to kill database process for service call. " +
                        "DB process id: %s, request: %s",
                dbProcessId,
                MdcUtils.generateShortToken(callInfo.getCallId().toString())
        );

        RestoCoreProperties restoCoreProperties = RestoServiceLocator.get(RestoCoreProperties.class);
        // When enabled, the process used by the running EntitiesFlushTask is never killed.
        if (restoCoreProperties.isKillDbProcessCheckFlushTaskEnabled()) {
            if (dbProcessId.equals(EntitiesFlushTask.getCurrentDbProcessId())) {
                LOG.warn.format("Will NOT kill database process associated with currently running EntitiesFlushTask. " +
                                "DB process id: %s",
                        dbProcessId
                );
                return;
            }
        }

        if (restoCoreProperties.isKillDbProcessCheckServiceCallEnabled()) {
            // When enabled, the process is killed only if the listener still maps it to this same
            // call id; a process that is unmapped or reused by another call is left alone.
            Guid storedCallId = SERVICE_CALL_HIBERNATE_SESSION_LISTENER.getCallId(dbProcessId);

            if (callInfo.getCallId().equals(storedCallId)) {
                tryKillCallDbProcess(dbProcessId);
            } else if (storedCallId == null) {
                LOG.warn.format("Will NOT kill database process associated with service call. " +
                                "It no longer serves any known requests. " +
                                "DB process id: %s, original request: %s",
                        dbProcessId,
                        MdcUtils.generateShortToken(callInfo.getCallId().toString())
                );
            } else {
                LOG.warn.format("Will NOT kill database process associated with service call. " +
                                "It serves another request. " +
                                "DB process id: %s, original request: %s, currently served request: %s",
                        dbProcessId,
                        MdcUtils.generateShortToken(callInfo.getCallId().toString()),
                        MdcUtils.generateShortToken(storedCallId.toString())
                );
            }
        } else {
            // With the call-id check disabled the process is killed without further checks.
            tryKillCallDbProcess(dbProcessId);
        }
    }

    private static void tryKillCallDbProcess(Integer dbProcessId) {
        try {
            // The kill is sent over the JDBC connection of a Hibernate session opened for it; any
            // failure is logged and not thrown.
            HibernateSession.exec(() -> {
                SqlServerHelper.killAsync(HibernateSession.getJDBCConnection(), dbProcessId);
            });
        } catch (Exception e) {
            LOG.warn.format(e, "Failed to kill database process %s", dbProcessId);
        }
    }

    private static void tryCloseSession(@NotNull Session session) {
        try {
            if (session.isConnected()) {
                LOG.warn("Not closing Hibernate session: not implemented");
            }
        } catch (HibernateException e) {
            LOG.warn(e.getMessage(), e);
        }
    }

    @Contract("null -> null")
    @Nullable
    private Boolean isDbRequestAlive(@Nullable Integer callProcessId) {
        // A null process id gives null ("nothing to check") rather than false.
        if (callProcessId != null) {
            return HibernateSession.exec(() -> {
                Connection mainConn = HibernateSession.getJDBCConnection();
                return SqlServerHelper.isProcessExists(mainConn, callProcessId);
            });
        }
        return null;
    }

    private void cleanupRequests() {
        // при переполнении карта запросов очищается целиком
        if (requests.size() > MAX_REQUESTS_SIZE) {
            LOG.warn.format("Max size of requests map exceeded, perform cleanup: %s", requests.size());
            requests.clear();
        }
    }

    private void cleanupRequest(@NotNull RequestInfo request) {
        requests.remove(request.getCallId());
    }

}
