/*
 * Invokes a service method in one of two ways, chosen at construction from @UsesDB and
 * @NotTransacted. It either runs through a store session inside DbEntityManager.callTransacted,
 * passing the read-only and lazy-result flags, or it invokes the method directly. Unlike the
 * revision-aware caller, it does no flush waiting and no lock retries.
 */
package resto.rpc;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.back.store.recompute.StoreSessionTemplate;
import resto.core.RestoServiceLocator;
import resto.db.DbEntityManager;
import resto.db.PagingResultList;
import resto.utils.Exceptions;

public class DbServiceMethodCaller extends ServiceMethodCaller {

    private final boolean runInTransaction;

    private final boolean lazyResult;

    private final boolean readonly;

    DbServiceMethodCaller(@NotNull ServiceCaller<?> serviceCaller, @NotNull Method method, @NotNull ServiceMethodCallerUtility utility) {
        super(serviceCaller, method, utility);

        boolean notTransacted = method.isAnnotationPresent(NotTransacted.class);
        boolean usesDb = method.isAnnotationPresent(UsesDB.class);

        // Example: an unannotated method runs in a transaction. Only @NotTransacted without
        // @UsesDB runs outside one.
        runInTransaction = usesDb || !notTransacted;

        // Declaring both annotations fails here, when the caller is constructed.
        if (usesDb && notTransacted) {
            throw Exceptions.illegalState("Method %s can not be declared as @UsesDB and @NotTransacted at the same time", method);
        }
        if (usesDb) {
            final UsesDB txConfig = method.getAnnotation(UsesDB.class);
            readonly = !txConfig.write();
            lazyResult = txConfig.lazyResult();
        } else {
            readonly = false;
            lazyResult = false;
        }

        // readonly is false for unannotated methods, so a transacted method returning
        // PagingResultList is rejected unless it is @UsesDB(write = false).
        if (runInTransaction && PagingResultList.class.isAssignableFrom(method.getReturnType()) && !readonly) {
            throw RestoException.format("Method returning PagingResultList cannot write to DB: %s", method);
        }
    }

    @Override
    public @Nullable
    Object callInSpecificMode(Object[] methodArgs, ServiceMethodCallInfo callInfo,
                              @Nullable Integer entitiesRevision) throws Exception {
        final DbEntityManager em = RestoServiceLocator.get(DbEntityManager.class);
        if (runInTransaction) {
            final boolean enableWarnings = getValidationContext().isEnableWarnings();
            StoreSessionTemplate storeSessionTemplate = StoreSessionTemplate.create().enablePermissions()
                    .setEnableWarnings(enableWarnings);
            // readonly and lazyResult go to callTransacted. Without @UsesDB both are false.
            return em.callTransacted(() -> {
                Callable<Object> callable = new CloningParamsMethodInvoker(methodArgs, callInfo);
                return storeSessionTemplate.exec(callable);
            }, readonly, lazyResult);
        } else {
            return invokeWithCallInfo(methodArgs, callInfo);
        }
    }

    @Override
    public String toString() {
        return String.format("DbServiceMethodCaller{method=%s, dontSendEntityUpdates=%b, " +
                        "runInTransaction=%b, readonly=%b, lazyResult=%b}",
                method.getName(), dontSendEntityUpdates, runInTransaction, readonly, lazyResult);
    }
}
