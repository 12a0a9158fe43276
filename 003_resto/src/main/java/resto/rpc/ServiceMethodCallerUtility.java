package resto.rpc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.monitoring.activity.RequestInfo;

/**
 * What a service method call needs from outside the RPC layer: the licence connections a client
 * holds and the side effects sent back with a successful result. Given to each
 * {@link ServiceMethodCaller} by the {@link ServiceMethodCallerFactory}.
 */
public interface ServiceMethodCallerUtility {

    /**
     * Puts the licence connection ids the client says it has obtained
     * ({@link SpecialArg#OBTAINED_LICENSE_CONNECTIONS_IDS}, may be null) next to the request info;
     * called before the service method runs.
     */
    void updateLicenseConnections(@Nullable String obtainedConnectionIds, @NotNull RequestInfo requestInfo);

    /**
     * Builds the side effects of a finished call from the special arguments of its request: the
     * entities update from {@link SpecialArg#ENTITIES_VERSION} (when the caller sends entity updates
     * to the client type), the licence info when {@link SpecialArg#LICENSE_HASH} or
     * {@link SpecialArg#RESTRICTIONS_STATE_HASH} differ from the server's, and the watchdog results
     * when {@link SpecialArg#REQUEST_WATCHDOG_CHECK_RESULTS} is set.
     */
    @NotNull
    ServiceResultSideEffectsInfo getSideEffectsInfo(@NotNull ServiceMethodCaller caller, @NotNull ServiceParamsReader paramsReader);
}
