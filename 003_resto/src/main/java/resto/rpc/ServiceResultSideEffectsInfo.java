/*
 * Holds the side effects of a service call that travel with its result: an entities update,
 * license info and watchdog check results, each of which may be null. ServiceResult.wrapResult
 * reads all three getters and copies the values into the result it builds.
 */
package resto.rpc;

import com.google.common.base.MoreObjects;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

import resto.back.cache.EntitiesUpdate;
import resto.licensing.LicenseInfoResult;
import resto.watchdog.CheckResult;

public final class ServiceResultSideEffectsInfo {
    @Nullable
    private EntitiesUpdate entitiesUpdate;
    @Nullable
    private LicenseInfoResult licenseInfo;
    @Nullable
    private Collection<CheckResult> watchDogCheckResults;

    /**
     * Package-private, so only code in resto.rpc creates these. The values are stored as given;
     * the collection is not copied.
     */
    ServiceResultSideEffectsInfo(
            @Nullable EntitiesUpdate entitiesUpdate,
            @Nullable LicenseInfoResult licenseInfo,
            @Nullable Collection<CheckResult> watchDogCheckResults
    ) {
        this.entitiesUpdate = entitiesUpdate;
        this.licenseInfo = licenseInfo;
        this.watchDogCheckResults = watchDogCheckResults;
    }

    @Nullable
    public EntitiesUpdate getEntitiesUpdate() {
        return entitiesUpdate;
    }

    @Nullable
    public LicenseInfoResult getLicenseInfo() {
        return licenseInfo;
    }

    @Nullable
    public Collection<CheckResult> getWatchDogCheckResults() {
        return watchDogCheckResults;
    }

    @Override
    public String toString() {
        return MoreObjects
                .toStringHelper(this)
                .add("entitiesUpdate", entitiesUpdate)
                .add("licenseInfo", licenseInfo)
                .add("watchDogCheckResults", watchDogCheckResults)
                .toString();
    }
}
