/*
 * Invokes one service method in one of three modes, fixed at construction from its @NotTransacted,
 * @UsesDB and @Op annotations. The first mode runs a store session inside an entity transaction.
 * The second runs a Hibernate session under lock retries. The third calls the method directly.
 * After the call, the caller may block until a computed entity revision has been flushed to the
 * database, and it throws a displayable error if that wait fails. isSendEntityUpdate and
 * isWaitFlush decide, per client type, whether this post-call wait happens.
 */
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
 * Вызов методов сервиса с учётом ревизий сущностей и их сброса в БД
 */
public class AemServiceMethodCaller extends ServiceMethodCaller {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    // вызов в транзакции через StoreSessionTemplate
    private final boolean useRestoExecutor;

    // метод помечен @UsesDB и выполняется в сессии Hibernate
    private final boolean useDB;

    // ждать сброса ревизий в БД после вызова
    private final boolean waitFlush;

    // перед вызовом дождаться сброса в БД переданной ревизии
    private final boolean waitFlushBeforeStart;

    private final boolean lazyResult;

    private final boolean readonly;

    AemServiceMethodCaller(@NotNull ServiceCaller<?> serviceCaller, @NotNull Method method, @NotNull ServiceMethodCallerUtility utility) {
        super(serviceCaller, method, utility);

        boolean notTransacted = method.isAnnotationPresent(NotTransacted.class);
        UsesDB dbExecConfig = method.getAnnotation(UsesDB.class);
        this.useDB = dbExecConfig != null;
        if (useDB) {
            lazyResult = dbExecConfig.lazyResult();
            this.readonly = !dbExecConfig.write();
        } else {
            lazyResult = false;
            readonly = false;
        }
        // Example: @UsesDB(write = false) gives useDB true, readonly true and useRestoExecutor
        // false. A method with neither annotation gets useRestoExecutor true.
        this.useRestoExecutor = !notTransacted && !useDB;

        // Taken from the @Op annotation. When true, isWaitFlush returns true for every client
        // type.
        waitFlush = (method.getAnnotation(Op.class)).waitFlush();

        // Both the annotation's requiresSync and the core property must be set. Without @UsesDB
        // this stays false.
        waitFlushBeforeStart = useDB && dbExecConfig.requiresSync() &&
                RestoServiceLocator.get(RestoCoreProperties.class).isAllowRequiresSync();

        // A PagingResultList result is allowed under @UsesDB only when write is false.
        if (PagingResultList.class.isAssignableFrom(method.getReturnType()) && useDB && dbExecConfig.write()) {
            throw RestoException.format("Method returning PagingResultList cannot write to DB: %s", method);
        }

        // This check runs after the flags are computed, so the combination is rejected before any
        // call can happen.
        if (notTransacted && useDB) {
            throw RestoException.format("Method be declared as @UsesDB is automatically assumed @NotTransacted: %s", method);
        }
    }

    @Override
    public Object callInSpecificMode(Object[] methodArgs, ServiceMethodCallInfo callInfo,
                                     @Nullable Integer entitiesRevision) throws Exception {
        // entitiesRevision serves two purposes: it is the revision to wait for before a DB call
        // starts, and it is the input to the post-call wait decision.
        Object result;

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        EntitiesDatabaseSynchronizer dbSynchronizer = RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class);
        if (useRestoExecutor) {
            boolean enableWarnings = getValidationContext().isEnableWarnings();
            StoreSessionTemplate storeSessionTemplate = StoreSessionTemplate.create().enablePermissions()
                    .setEnableWarnings(enableWarnings);

            result = em.callTransacted(() -> {
                java.util.concurrent.Callable<?> restoCall = new CloningParamsMethodInvoker(methodArgs, callInfo);
                Object callResult = storeSessionTemplate.exec(restoCall);
                // A null result skips the clone. Any other result passes through
                // XMLConverter.deepClone before it leaves the transaction.
                return callResult == null ? null : XMLConverter.INSTANCE.deepClone(callResult, false);
            });
        } else if (useDB) {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("revision to wait db flush for is: %s", entitiesRevision));
            }
            // A failed wait is only logged as a warning, and the method still runs.
            if (entitiesRevision != null && waitFlushBeforeStart && !dbSynchronizer.waitUntilRevisionFlushed(entitiesRevision)) {
                LOG.warn.format("Failed to wait revision to be flushed: %s", entitiesRevision);
            }
            java.util.concurrent.Callable<?> invoker = new CloningParamsMethodInvoker(methodArgs, callInfo);
            int timeout = RestoServiceLocator.get(RestoCoreProperties.class).getRemoteCallTimeout();
            // The whole session attempt is retried under the entity lock manager within the remote
            // call timeout, so the invoker may run more than once.
            result = RestoServiceLocator.get(EntityLockManager.class).callRetry(timeout, () -> {
                if (readonly) {
                    return HibernateSession.exec(invoker, true, true, lazyResult, null);
                } else {
                    int transactionTimeout = RestoServiceLocator.get(RestoCoreProperties.class).getDbRevisionUpdateTransactionTimeoutMs();
                    // try-with-resources closes the interceptor after every attempt, including
                    // failed ones.
                    try (RevisionUpdateInterceptor interceptor = new RevisionUpdateInterceptor()) {
                        return HibernateSession.exec(invoker, true, false, lazyResult, transactionTimeout, interceptor);
                    }
                }
            });
        } else {
            // This is reached only for @NotTransacted methods without @UsesDB.
            result = invokeWithCallInfo(methodArgs, callInfo);
        }

        String clientType = callInfo.getClientType();
        if (isWaitFlush(clientType, entitiesRevision)) {
            // определяем ревизию после исполнения, до которой ждём сброса в БД
            long maxCommittedRevision = readonly && isSendEntityUpdate(clientType) ? dbSynchronizer.getLastFlushedRevision() :
                    em.callTransacted(() -> {
                        RevisionManager revisionManger = RestoServiceLocator.get(RevisionManager.class);
                        return revisionManger.getMaxCommittedRevision();
                    });
            boolean success = dbSynchronizer.waitUntilRevisionFlushed(maxCommittedRevision);
            // The result is already computed at this point, but it is discarded when the exception
            // is thrown.
            if (!success) {
                throw DisplayableException.message(RestoServerErrors.Flush_failed_within_given_timeout)
                        .format("Failed to flush data to database within given timeout");
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return String.format("AemServiceMethodCaller{method=%s, dontSendEntityUpdates=%b, useRestoExecutor=%b, useDB=%b (readonly=%b, lazyResult=%b, waitFlushBeforeStart=%b), waitFlush=%b}",
                method.getName(), dontSendEntityUpdates, useRestoExecutor, useDB, readonly, lazyResult, waitFlushBeforeStart, waitFlush);
    }

    @Override
    public boolean isSendEntityUpdate(@Nullable String clientType) {
        // для DB-вызовов с front апдейты сущностей не отправляются
        return super.isSendEntityUpdate(clientType) && (!useDB || !ClientTypes.isFront(clientType));
    }

    private boolean isWaitFlush(@Nullable String clientType, @Nullable Integer revision) {
        // && binds tighter than ||, so waitFlush alone is enough. Otherwise three things are
        // required: a front client, updates being sent, and either no revision or an update that
        // is not made only of flushed changes.
        return waitFlush || ClientTypes.isFront(clientType) && isSendEntityUpdate(clientType) && (revision == null ||
                // если в апдейте только уже сброшенные изменения, не ждём
                !RestoServiceLocator.get(AemUpdateManager.class).isOnlyFlushedUpdate(revision, clientType));
    }

}
