/*
 * Holds the three shared caches passed to the package-level constructor and exposes them through
 * getters. stopCaching logs each cache's statistics, empties it, and replaces it with a
 * DummyCache. The fields are volatile so that getters on other threads see the new instances.
 * Callers that kept an earlier reference still use the old cache object.
 */
package resto.utils.caching;

import java.math.BigDecimal;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.utils.log4j.RestoLogger;

/**
 * Кэш различных распространенных типов данных.
 */
@ThreadSafe
public class ObjectsCacheRegistry {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private volatile ObjectsCache<BigDecimal> bigDecimalsCache;

    @NotNull
    private volatile ObjectsCache<Guid> guidsCache;

    @NotNull
    private volatile ObjectsCache<String> stringsCache;

    ObjectsCacheRegistry(@NotNull ObjectsCache<BigDecimal> bigDecimalsCache,
                         @NotNull ObjectsCache<Guid> guidsCache,
                         @NotNull ObjectsCache<String> stringsCache) {

        this.bigDecimalsCache = bigDecimalsCache;
        this.guidsCache = guidsCache;
        this.stringsCache = stringsCache;
    }

    @NotNull
    public ObjectsCache<BigDecimal> getBigDecimalsCache() {
        return bigDecimalsCache;
    }

    @NotNull
    public ObjectsCache<Guid> getGuidsCache() {
        return guidsCache;
    }

    @NotNull
    public ObjectsCache<String> getStringsCache() {
        return stringsCache;
    }

    void stopCaching() {
        // Statistics must be logged before clear(), because the request count includes the number
        // of stored entries, which clear() resets.
        printCacheSuccessRate("BigDecimal", getBigDecimalsCache());
        printCacheSuccessRate("GUIDs", getGuidsCache());
        printCacheSuccessRate("Strings", getStringsCache());

        bigDecimalsCache.clear();
        guidsCache.clear();
        stringsCache.clear();

        bigDecimalsCache = new DummyCache<BigDecimal>();
        guidsCache = new DummyCache<Guid>();
        stringsCache = new DummyCache<String>();

        LOG.debug("Objects cache stopped");
    }

    private static void printCacheSuccessRate(String name, ObjectsCache<?> cache) {
        // Example line: "BigDecimal cache success ratio 75% (4 picks total)".
        LOG.info(String.format("%s cache success ratio %d%% (%d picks total)",
                name, cache.successRatioPercent(), cache.getRequestsCount()));
    }

}
