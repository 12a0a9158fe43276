package resto.rpc;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.ClientTypes;
import resto.DisplayableException;
import resto.RestoException;
import resto.back.cache.AemUpdateManager;
import resto.back.store.recompute.StoreSessionTemplate;
import resto.caller.Op;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntityManager;
import resto.db.PagingResultList;
import resto.db.XMLConverter;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.RevisionUpdateInterceptor;
import resto.db.revisions.RevisionManager;
import resto.localization.generated.RestoServerErrors;
import resto.utils.entitylock.EntityLockManager;
import resto.utils.log4j.RestoLogger;

/**
 * Picks how a service method runs, from its annotations: in a store transaction, in a DB session
 * with lock retry, or directly, then optionally waits for revisions to be flushed.
 */
public class AemServiceMethodCaller extends ServiceMethodCaller {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final boolean useRestoExecutor;
    private final boolean useDB;
    private final boolean waitFlush;
    private final boolean waitFlushBeforeStart;
    private final boolean lazyResult;
    private final boolean readonly;

    AemServiceMethodCaller(@NotNull ServiceCaller<?> serviceCaller, @NotNull Method method,
                           @NotNull ServiceMethodCallerUtility utility) {
        super(serviceCaller, method, utility);
        final boolean notTransacted = method.isAnnotationPresent(NotTransacted.class);
        final UsesDB dbExecConfig = method.getAnnotation(UsesDB.class);
        useDB = dbExecConfig != null;
        if (useDB) {
            lazyResult = dbExecConfig.lazyResult();
            readonly = !dbExecConfig.write();
        } else {
            lazyResult = false;
            readonly = false;
        }
        // The store executor is used only for methods that are neither @NotTransacted nor @UsesDB.
        useRestoExecutor = !notTransacted && !useDB;
        waitFlush = method.getAnnotation(Op.class).waitFlush();
        // Waiting before start needs both the method's requiresSync and the global allow flag.
        waitFlushBeforeStart = useDB && dbExecConfig.requiresSync() &&
                RestoServiceLocator.<RestoCoreProperties>get(RestoCoreProperties.class).isAllowRequiresSync();

        // Paged results are rejected for writing methods when the caller is built, so bad
        // declarations fail early.
        if (PagingResultList.class.isAssignableFrom(method.getReturnType()) && useDB && dbExecConfig.write()) {
            throw RestoException.format("Method returning PagingResultList cannot write to DB: %s", method);
        }

        if (notTransacted && useDB) {
            throw RestoException.format("Method be declared as @UsesDB is automatically assumed @NotTransacted: %s", method);
        }
    }

    @Override
    public Object callInSpecificMode(final Object[] methodArgs, final ServiceMethodCallInfo callInfo,
                                     @Nullable Integer entitiesRevision) throws Exception {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final EntitiesDatabaseSynchronizer dbSynchronizer = RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class);
        Object result;
        if (useRestoExecutor) {
            final boolean enableWarnings = getValidationContext().isEnableWarnings();
            final StoreSessionTemplate storeSessionTemplate = StoreSessionTemplate.create().enablePermissions()
                    .setEnableWarnings(enableWarnings);
            // Arguments are cloned on the way in and the result deep-cloned on the way out, so
            // callers never share objects with the store session.
            result = em.callTransacted(() -> {
                final Callable<?> restoCall = new CloningParamsMethodInvoker(methodArgs, callInfo);
                final Object callResult = storeSessionTemplate.exec(restoCall);
                return callResult == null ? null : XMLConverter.INSTANCE.deepClone(callResult, false);
            });
        } else if (useDB) {
            if (LOG.isTraceEnabled())
                LOG.trace(String.format("revision to wait db flush for is: %s", entitiesRevision));
            // A failed wait is logged and the call still goes on.
            if (entitiesRevision != null && waitFlushBeforeStart
                    && !dbSynchronizer.waitUntilRevisionFlushed(entitiesRevision)) {
                LOG.warn.format("Failed to wait revision to be flushed: %s", entitiesRevision);
            }
            final Callable<?> invoker = new CloningParamsMethodInvoker(methodArgs, callInfo);
            final int timeout = RestoServiceLocator.<RestoCoreProperties>get(RestoCoreProperties.class).getRemoteCallTimeout();
            // The call is retried under the entity lock manager up to the remote-call timeout.
            result = RestoServiceLocator.<EntityLockManager>get(EntityLockManager.class)
                    .callRetry(timeout, () -> {
                        if (readonly)
                            return HibernateSession.exec(invoker, true, true, lazyResult, null);
                        else {
                            final int transactionTimeout = RestoServiceLocator.<RestoCoreProperties>get(RestoCoreProperties.class)
                                    .getDbRevisionUpdateTransactionTimeoutMs();
                            // The interceptor is closed after each attempt, including failed ones.
                            try (final RevisionUpdateInterceptor interceptor = new RevisionUpdateInterceptor()) {
                                return HibernateSession.exec(invoker, true, false, lazyResult, transactionTimeout, interceptor);
                            }
                        }
                    });
        } else {
            result = invokeWithCallInfo(methodArgs, callInfo);
        }

        final String clientType = callInfo.getClientType();
        if (isWaitFlush(clientType, entitiesRevision)) {
            // Readonly calls that send entity updates wait for the last flushed revision; all
            // others read the max committed revision in a transaction.
            final long maxCommittedRevision = readonly && isSendEntityUpdate(clientType) ?
                    dbSynchronizer.getLastFlushedRevision() :
                    (Integer) em.callTransacted(() -> {
                        final RevisionManager revisionManger = RestoServiceLocator.get(RevisionManager.class);
                        return revisionManger.getMaxCommittedRevision();
                    });
            final boolean success = dbSynchronizer.waitUntilRevisionFlushed(maxCommittedRevision);
            if (!success) {
                // A flush that does not finish in time fails the whole call even though the method
                // already ran.
                throw DisplayableException.message(RestoServerErrors.Flush_failed_within_given_timeout).format("Failed to flush data to database within given timeout");
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return String.format("AemServiceMethodCaller{method=%s, dontSendEntityUpdates=%b, " +
                        "useRestoExecutor=%b, useDB=%b (readonly=%b, lazyResult=%b, waitFlushBeforeStart=%b), waitFlush=%b}",
                method.getName(), dontSendEntityUpdates, useRestoExecutor, useDB, readonly, lazyResult,
                waitFlushBeforeStart, waitFlush);
    }

    @Override
    public boolean isSendEntityUpdate(@Nullable final String clientType) {
        // DB-backed methods never send entity updates to front clients.
        return super.isSendEntityUpdate(clientType) && (!useDB || !ClientTypes.isFront(clientType));
    }

    private boolean isWaitFlush(@Nullable final String clientType, @Nullable final Integer revision) {
        // Front clients that receive updates wait unless their revision holds only already flushed
        // updates; the method's waitFlush flag forces the wait for all clients.
        return waitFlush || ClientTypes.isFront(clientType) && isSendEntityUpdate(clientType)
                && (revision == null || !RestoServiceLocator.<AemUpdateManager>get(AemUpdateManager.class)
                .isOnlyFlushedUpdate(revision, clientType));
    }
}
