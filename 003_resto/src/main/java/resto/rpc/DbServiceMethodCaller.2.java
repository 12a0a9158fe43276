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

    DbServiceMethodCaller(
            final @NotNull ServiceCaller<?> serviceCaller,
            final @NotNull Method method,
            final @NotNull ServiceMethodCallerUtility utility) {
        super(serviceCaller, method, utility);
        boolean notTransacted = method.isAnnotationPresent(NotTransacted.class);
        boolean usesDb = method.isAnnotationPresent(UsesDB.class);
        // Transacted by default: only @NotTransacted without @UsesDB skips the transaction.
        this.runInTransaction = usesDb || !notTransacted;
        if (usesDb && notTransacted) {
            throw Exceptions.illegalState("Method %s can not be declared as @UsesDB and @NotTransacted at the same time", method);
        }

        if (usesDb) {
            UsesDB txConfig = method.getAnnotation(UsesDB.class);
            // Without @UsesDB, a transacted call is read-write and not lazy.
            this.readonly = !txConfig.write();
            this.lazyResult = txConfig.lazyResult();
        } else {
            this.readonly = false;
            this.lazyResult = false;
        }

		// A PagingResultList return value is only allowed from a read-only transaction; the check
		// runs once, at construction.
		if (runInTransaction && PagingResultList.class.isAssignableFrom(method.getReturnType()) && !readonly) {
			throw RestoException.format("Method returning PagingResultList cannot write to DB: %s", method);
		}
    }

    @Override
    public @Nullable Object callInSpecificMode(
            final Object[] methodArgs,
            final ServiceMethodCallInfo callInfo,
            final @Nullable Integer entitiesRevision) throws Exception {
        DbEntityManager em = RestoServiceLocator.get(DbEntityManager.class);

        if (runInTransaction) {
            boolean enableWarnings = getValidationContext().isEnableWarnings();
            StoreSessionTemplate storeSessionTemplate = StoreSessionTemplate.create().enablePermissions()
                    .setEnableWarnings(enableWarnings);
            // Arguments are cloned inside the transaction and the call runs within a
            // permission-checked store session.
            return em.callTransacted(() -> {
                        Callable<Object> callable = new ServiceMethodCaller.CloningParamsMethodInvoker(methodArgs, callInfo);
                        return storeSessionTemplate.exec(callable);
                    },
                    readonly,
                    lazyResult
            );
        } else {
            return invokeWithCallInfo(methodArgs, callInfo);
        }
    }

    @Override
    public String toString() {
        return String.format("DbServiceMethodCaller{" +
                "method=%s, dontSendEntityUpdates=%b, runInTransaction=%b, readonly=%b, lazyResult=%b}",
                method.getName(), dontSendEntityUpdates, runInTransaction, readonly, lazyResult);
    }
}
