package resto.rpc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.monitoring.activity.RequestInfo;

/**
 * Test double: the project has no ServiceMethodCallerUtility implementation; this one holds no
 * licence connections and sends back no side effects.
 */
public class NoSideEffects implements ServiceMethodCallerUtility {
    @Override
    public void updateLicenseConnections(@Nullable String obtainedConnectionIds, @NotNull RequestInfo requestInfo) {
    }

    @NotNull
    @Override
    public ServiceResultSideEffectsInfo getSideEffectsInfo(@NotNull ServiceMethodCaller caller, @NotNull ServiceParamsReader paramsReader) {
        return new ServiceResultSideEffectsInfo(null, null, null);
    }
}
