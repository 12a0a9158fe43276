/*
 * Collects per-call system data: entity updates, a guid-to-entity explanation map and optional
 * license info. addSystemInfo is the main entry point; it merges one side-effects result and the
 * entities seen during the call into this state. Callers may repeat it, with results accumulating.
 * The getters return read-only views, while the setters replace the contents of the same
 * collection instances in place.
 */
package resto.protocol;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ByValue;
import resto.db.Entity;
import resto.db.Guid;
import resto.licensing.LicenseInfoResult;
import resto.rpc.ServiceResultSideEffectsInfo;

/**
 * Контейнер для системной инфы о сессии
 */
public class RestApiCallSystemInfoContainer {

    private static final Logger LOG = Logger.getLogger(RestApiCallSystemInfoContainer.class);
    /**
     * Обновления объектов
     */
    @NotNull
    private final List<Object> entitiesUpdate;
    /**
     * Explain всех guid в объектах сохранения
     */
    @NotNull
    private final Map<Guid, Object> guidExplain;
    /**
     * Информация для обновления лицензий
     */
    @Nullable
    private LicenseInfoResult licenseInfo;

    {
        // The instance initializer runs before any constructor body, so both final collections
        // exist even when the implicit no-arg constructor is used.
        entitiesUpdate = Lists.newArrayList();
        guidExplain = Maps.newHashMap();
    }

    public void addEntitiesUpdate(Object entitiy) {
        this.entitiesUpdate.add(entitiy);
    }

    @NotNull
    public List<Object> getEntitiesUpdate() {
        // This is a live view, so elements added later through addEntitiesUpdate show up in a list
        // obtained earlier.
        return Collections.unmodifiableList(entitiesUpdate);
    }

    public void setEntitiesUpdate(@NotNull List<Object> entitiesUpdate) {
        this.entitiesUpdate.clear();
        this.entitiesUpdate.addAll(entitiesUpdate);
    }

    public void addGuidExplain(@NotNull Collection<Entity> internalEntities) {
        for (Entity e : internalEntities) {
            Guid guid = e.getId();
            Object previous = this.guidExplain.get(guid);
            if (previous != null) {
                // A duplicate guid is only logged; the put below overwrites it, so the last entity
                // for a guid wins.
                LOG.warn(String.format("Override explain for guid %s previous:%s new:%s", guid, previous, e));
            }
            this.guidExplain.put(guid, ByValue.wrap(e));
        }
    }

    @NotNull
    public Map<Guid, Object> getGuidExplain() {
        return Collections.unmodifiableMap(guidExplain);
    }

    public void setGuidExplain(@NotNull Map<Guid, Object> guidExplain) {
        this.guidExplain.clear();
        this.guidExplain.putAll(guidExplain);
    }

    @Nullable
    public LicenseInfoResult getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(@Nullable LicenseInfoResult licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public void addSystemInfo(@NotNull ServiceResultSideEffectsInfo sideEffectsInfo, @NotNull Collection<Entity> internalEntities) {
        if (sideEffectsInfo.getEntitiesUpdate() != null) {
            // The whole update object is appended as a single list element, not spread into its
            // parts.
            addEntitiesUpdate(sideEffectsInfo.getEntitiesUpdate());
        }

        if (sideEffectsInfo.getLicenseInfo() != null) {
            // License info is only overwritten when the new result carries one, so an earlier
            // value survives calls that report none.
            setLicenseInfo(sideEffectsInfo.getLicenseInfo());
        }
        addGuidExplain(internalEntities);
    }
}
