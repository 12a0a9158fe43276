package resto.rpc;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoRuntimeManager;
import resto.back.cache.EntitiesUpdate;
import resto.back.cache.UpdateManager;
import resto.core.RestoServiceLocator;
import resto.licensing.LicenseInfoResult;
import resto.monitoring.activity.RequestInfo;
import resto.watchdog.CheckResult;

/**
 * The side effects of service calls as this server has them: entity updates from the
 * {@link UpdateManager}, the licence state of the {@link RestoRuntimeManager} (the server holds no
 * licence data, so the licence info carries only that state), and no watchdog results, since the
 * server runs no watchdog checks.
 */
public class ServiceMethodCallerUtilityImpl implements ServiceMethodCallerUtility {

    @NotNull
    private final RestoRuntimeManager runtimeManager;

    public ServiceMethodCallerUtilityImpl(@NotNull RestoRuntimeManager runtimeManager) {
        this.runtimeManager = runtimeManager;
    }

    /**
     * Keeps the ids as an attribute of the HTTP request the call came with (named after the special
     * arg), for as long as the request is served.
     */
    @Override
    public void updateLicenseConnections(@Nullable String obtainedConnectionIds, @NotNull RequestInfo requestInfo) {
        final HttpServletRequest request = requestInfo.getRequest();
        // If there are no ids, or the call came without an HTTP request, the request is left
        // unchanged.
        if (obtainedConnectionIds != null && request != null) {
            request.setAttribute(SpecialArg.OBTAINED_LICENSE_CONNECTIONS_IDS.getName(), obtainedConnectionIds);
        }
    }

    @NotNull
    @Override
    public ServiceResultSideEffectsInfo getSideEffectsInfo(@NotNull ServiceMethodCaller caller, @NotNull ServiceParamsReader paramsReader) {
        // All three parts are worked out again for every call.
        return new ServiceResultSideEffectsInfo(getEntitiesUpdate(caller, paramsReader), getLicenseInfo(paramsReader),
                getWatchDogCheckResults(paramsReader));
    }

    /**
     * The entities changed since the revision the client has, when it sent one and the method sends
     * entity updates to its client type.
     */
    @Nullable
    private static EntitiesUpdate getEntitiesUpdate(@NotNull ServiceMethodCaller caller, @NotNull ServiceParamsReader paramsReader) {
        // An absent version means the client wants no entity update.
        final Integer entitiesVersion = (Integer) paramsReader.getSpecialArg(SpecialArg.ENTITIES_VERSION);
        final String clientType = (String) paramsReader.getSpecialArg(SpecialArg.CLIENT_TYPE);
        if (entitiesVersion == null || !caller.isSendEntityUpdate(clientType)) {
            return null;
        }
        // Only an explicit TRUE counts. A missing arg means no raw entities.
        final boolean useRawEntities = Boolean.TRUE.equals(paramsReader.getSpecialArg(SpecialArg.USE_RAW_ENTITIES));
        return RestoServiceLocator.get(UpdateManager.class).getUpdate(entitiesVersion, clientType, useRawEntities);
    }

    /**
     * The server's licence info, when the client's licence hash or restrictions state hash differs
     * from it. The server holds no licence data (hash 0); its state is the licence result of the
     * runtime manager.
     */
    @Nullable
    private LicenseInfoResult getLicenseInfo(@NotNull ServiceParamsReader paramsReader) {
        final Integer clientLicenseHash = (Integer) paramsReader.getSpecialArg(SpecialArg.LICENSE_HASH);
        final Integer clientStateHash = (Integer) paramsReader.getSpecialArg(SpecialArg.RESTRICTIONS_STATE_HASH);
        final LicenseInfoResult info = new LicenseInfoResult();
        // Objects.hashCode gives 0 for null data.
        info.setLicenseHash(Objects.hashCode(info.getLicenseData()));
        info.setStateData(runtimeManager.getLicenseResult().name());
        info.setStateHash(Objects.hashCode(info.getStateData()));
        final boolean licenseDiffers = clientLicenseHash != null && clientLicenseHash != info.getLicenseHash();
        final boolean stateDiffers = clientStateHash != null && clientStateHash != info.getStateHash();
        // A client that sent neither hash gets no licence info, and neither does one whose hashes
        // both match.
        return licenseDiffers || stateDiffers ? info : null;
    }

    @Nullable
    private static Collection<CheckResult> getWatchDogCheckResults(@NotNull ServiceParamsReader paramsReader) {
        // When asked, the client gets an empty list rather than null, so it gets an answer that
        // holds no results. When not asked, it gets null.
        return Boolean.TRUE.equals(paramsReader.getSpecialArg(SpecialArg.REQUEST_WATCHDOG_CHECK_RESULTS))
                ? Collections.emptyList() : null;
    }
}
