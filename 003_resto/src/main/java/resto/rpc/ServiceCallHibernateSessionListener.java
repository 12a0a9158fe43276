/*
 * Links Hibernate sessions to the service method calls they are opened for, so calls holding a
 * database session can be found later. On open, the current call receives the session and the
 * database process id of its JDBC connection. Both are recorded in two ConcurrentHashMap
 * instances, one from session to call and one from process id to call id, and close removes them
 * again. The current statistic also gets a start time on open, which close turns into a duration
 * for the optional logger and then clears.
 */
package resto.rpc;

import java.sql.Connection;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.hibernate.classic.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.mssql.SqlServerHelper;
import resto.utils.log4j.RestoLogger;

public class ServiceCallHibernateSessionListener implements HibernateSession.SessionLifecycleListener {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private Supplier<ServiceMethodCallInfo> currentCallSupplier;

    @NotNull
    private Supplier<ServiceMethodCallStatistic> currentStatisticsSupplier;

    @Nullable
    private Consumer<Long> sessionDurationLogger;

    @NotNull
    private Map<Session, ServiceMethodCallInfo> callsSessions;

    @NotNull
    private final Map<Integer, Guid> callIdByProcessIds;

    public ServiceCallHibernateSessionListener(@NotNull Supplier<ServiceMethodCallInfo> currentCallSupplier,
                                               @NotNull Supplier<ServiceMethodCallStatistic> currentStatisticsSupplier,
                                               @Nullable Consumer<Long> sessionDurationLogger) {
        callsSessions = new ConcurrentHashMap<>();
        callIdByProcessIds = new ConcurrentHashMap<>();
        this.currentCallSupplier = currentCallSupplier;
        this.currentStatisticsSupplier = currentStatisticsSupplier;
        this.sessionDurationLogger = sessionDurationLogger;
    }

    @Override
    public void onOpened(Session session) {
        ServiceMethodCallInfo currentCall = currentCallSupplier.get();
        if (currentCall != null) {
            currentCall.setDbSession(session);
            setDbProcessId(currentCall, getDbProcessId(session));
            callsSessions.put(session, currentCall);
        }

        ServiceMethodCallStatistic statistics = currentStatisticsSupplier.get();
        // A start time of zero means no session is being timed. Only the first open sets it, so a
        // second session opened before the close keeps the earlier start.
        if (statistics != null && statistics.getHibernateSessionStartNanos() == 0) {
            statistics.setHibernateSessionStartNanos(System.nanoTime());
        }
    }

    @Override
    public void onClosed(Session session) {
        ServiceMethodCallInfo currentCall = currentCallSupplier.get();
        if (currentCall != null) {
            currentCall.setDbSession(null);
            resetDbProcessId(currentCall);
            callsSessions.remove(session);
        } else {
            ServiceMethodCallInfo sessionCall = callsSessions.get(session);
            if (sessionCall != null) {
                LOG.debug.format("Remove session associated with call '%s.%s' which is not current: %s",
                        sessionCall.getServiceClass(), sessionCall.getServiceMethod(), sessionCall.getCallId());
                resetDbProcessId(sessionCall);
                callsSessions.remove(session);
            }
        }

        ServiceMethodCallStatistic statistics = currentStatisticsSupplier.get();
        if (statistics != null) {
            long startNanos = statistics.getHibernateSessionStartNanos();
            // After the duration is reported, the start is reset to zero so that the next open
            // begins a new measurement.
            if (startNanos != 0) {
                if (sessionDurationLogger != null) {
                    sessionDurationLogger.accept(System.nanoTime() - startNanos);
                }
                statistics.setHibernateSessionStartNanos(0);
            }
        }
    }

    @NotNull
    public Map<Session, ServiceMethodCallInfo> getLongRunningServiceCalls(int sessionDurationThresholdSec) {
        // Example: a threshold of 30 gives 30,000,000,000 ns, so a call whose session started 45 s
        // ago is included and one at 20 s is not. A threshold of 0 returns an empty map.
        long durationThresholdNanos = Duration.ofSeconds(sessionDurationThresholdSec).toNanos();
        return callsSessions.entrySet().stream()
                .filter(entry ->
                        durationThresholdNanos != 0
                                && durationThresholdNanos < getSessionDuration(entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    public void forgetSession(@NotNull Session session) {
        callsSessions.remove(session);
    }

    @Nullable
    private Integer getDbProcessId(Session session) {
        Integer result = null;
        try {
            Connection connection = HibernateUtil.getJDBCConnection(session);
            result = SqlServerHelper.getProcessId(connection);
        } catch (Exception e) {
            LOG.debug.format(e, "Cannot get database process id");
        }
        return result;
    }

    @Nullable
    public Guid getCallId(@NotNull Integer dbProcessId) {
        return callIdByProcessIds.get(dbProcessId);
    }

    private void setDbProcessId(ServiceMethodCallInfo callInfo, Integer dbProcessId) {
        callInfo.setDbProcessId(dbProcessId);
        // the process id is unknown when it could not be read from the connection
        if (dbProcessId != null) {
            callIdByProcessIds.put(dbProcessId, callInfo.getCallId());
        }
    }

    private void resetDbProcessId(ServiceMethodCallInfo callInfo) {
        if (callInfo.getDbProcessId() != null) {
            // The two-argument remove deletes the entry only if it still maps to this call's id.
            // If the process id has since been recorded for another call, that call's mapping
            // survives.
            callIdByProcessIds.remove(callInfo.getDbProcessId(), callInfo.getCallId());
            callInfo.setDbProcessId(null);
        }
    }

    private long getSessionDuration(ServiceMethodCallInfo callInfo) {
        // Elapsed nanoseconds since the start time that onOpened stored in the call's statistic.
        return System.nanoTime() - callInfo.getCallStatistic().getHibernateSessionStartNanos();
    }
}
