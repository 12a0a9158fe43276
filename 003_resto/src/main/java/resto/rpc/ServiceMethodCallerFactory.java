package resto.rpc;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;

/**
 * Makes the caller of each {@code @Op} method of a service: an {@link AemServiceMethodCaller}
 * when the server keeps entities in memory, a {@link DbServiceMethodCaller} when it runs in db-mode
 * ({@link RestoServiceLocator#DB_MODE}).
 */
public class ServiceMethodCallerFactory {

    @NotNull
    private final ServiceMethodCallerUtility utility;

    public ServiceMethodCallerFactory(@NotNull ServiceMethodCallerUtility utility) {
        this.utility = utility;
    }

    @NotNull
    public ServiceMethodCaller create(@NotNull ServiceCaller<?> serviceCaller, @NotNull Method method) {
        // DB_MODE is read on every create, so each caller follows the mode at the time it is made;
        // all callers share the one utility.
        return RestoServiceLocator.DB_MODE
                ? new DbServiceMethodCaller(serviceCaller, method, utility)
                : new AemServiceMethodCaller(serviceCaller, method, utility);
    }
}
