/*
 * Caches the values from loadValues and tags them with a revision number. getValues reloads when
 * caching is off or the caller's server revision is newer than the cached one. isActual lets a
 * client whose revision is at least the cached one skip refetching. Reload and revision update
 * happen under the instance lock, and the volatile fields let readers see the latest pair.
 */
package resto.back.reports.olap.engine.impl.filter;

import java.util.Collection;

import resto.back.reports.olap.engine.FilteringValuesProvider;
import resto.back.reports.olap.engine.ReportBuilder;

public abstract class CacheableFilterValuesProvider<T extends Comparable<?>, E> implements FilteringValuesProvider<T, E> {

    /**
     * Starts at Integer.MIN_VALUE so the first getValues with any higher revision loads.
     */
    private volatile int revision = Integer.MIN_VALUE;
    private volatile boolean cacheEnabled = true;

    private volatile Collection<T> values;

    /**
     * Возвращает true, если ревизия клиента не меньше ревизии закэшированных значений
     */
    @Override
    public boolean isActual(final int clientRevision) {
        return clientRevision >= revision;
    }

    @Override
    public Collection<T> getValues(ReportBuilder reportBuilder, int serverRevision) {
        synchronized (this) {
            if (!isCacheEnabled() || revision < serverRevision) {
                values = loadValues();
                revision = serverRevision;
            }
        }
        return values;
    }

    protected abstract Collection<T> loadValues();

    protected boolean isCacheEnabled() {
        return cacheEnabled;
    }

    protected void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }
}
