/*
 * Supplies shared behavior for entity loaders: a root class fixed by the constructor, a data class
 * and inheritance flag set later by init, index views kept in step with entity adds and removals,
 * and per-client-type update exclusion. init must run before getDataClass or loadMaxRevision,
 * since dataClass stays null until then. Subclasses register indexes through addIndexToSynchronize
 * and may override the default hooks, which accept every entity, do nothing when loading finishes
 * and request a revision update.
 */
package resto.db.loaders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.ByValue;
import resto.db.CachedEntity;
import resto.db.EntityCachingPolicy;
import resto.db.hibernate.HibernateSession;
import resto.index.IndexedView;
import resto.index.IntervalCriteria;
import resto.replication.Replicatable;
import resto.utils.Exceptions;
import resto.utils.log4j.LoggingMultiMap;
import resto.utils.log4j.RestoLogger;

public abstract class BaseEntityLoader<T extends CachedEntity> implements CachedEntityLoader<T> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Common root class for entities loaded by this loader.
     */
    @NotNull protected final Class<? super T> rootClass;

    /**
     * Data class of entities loaded by this loader.
     * Shall be not null after init() is called.
     */
    protected Class<T> dataClass;
    /**
     * Common inheritance for entities loaded by this loader.
     * Is defined at init() call.
     */
    protected boolean inheritance;

    /**
     * Updated in registration order by addToIndexes and removeFromIndexes, and exposed read-only
     * through getIndexesToSynchronize.
     */
    protected List<IndexedView<? super T, ?, ?>> indexesToSynchronize;
    /**
     * Empty unless init finds EntityCachingPolicy whose first excludeFrom entry is not ALL.
     */
    private Set<String> excludeFromClients;
    /**
     * Starts true, so isUpdateClientsOfType returns false until a subclass calls
     * setExcludeFromUpdateForAllClients(false), whatever init reads from the annotation.
     */
    private boolean excludeFromAllClients;

    protected BaseEntityLoader(@NotNull Class<? super T> rootClass) {
        indexesToSynchronize = new ArrayList<>();
        excludeFromClients = Collections.emptySet();
        excludeFromAllClients = true;
        this.rootClass = rootClass;
    }

    protected final void addIndexToSynchronize(IndexedView<? super T, ?, ?> index) {
        indexesToSynchronize.add(index);
    }

    @Override
    public void init(Class<T> dataClass, boolean inheritance) {
        if(dataClass == null) {
            throw RestoException.format("Argument dataClass is null");
        }
        // Thrown as ClassCastException so AllEntityLoaders.createLoaderFor can report a wrong
        // loader named in the RootCachedEntity annotation.
        if (!this.rootClass.isAssignableFrom(dataClass)) {
            throw new ClassCastException("Class must be a subclass of " + this.rootClass.getName() + ": " + dataClass + ". Loader: " + getClass().getName());
        }
        this.dataClass = dataClass;

        this.inheritance = inheritance;

        if(dataClass.isAnnotationPresent(EntityCachingPolicy.class)) {
            EntityCachingPolicy ann = dataClass.getAnnotation(EntityCachingPolicy.class);
            if(ann.excludeFrom().length > 0) {
                // Only the first entry is checked: {"ALL", "X"} sets the all-clients flag and
                // ignores X, while {"X", "ALL"} puts both strings into the excluded set.
                if(StringUtils.equals(ann.excludeFrom()[0], "ALL")) {
                    excludeFromAllClients = true;
                } else {
                    excludeFromClients = new HashSet<>(Arrays.asList(ann.excludeFrom()));
                }
            }
        }
    }

    @Override
    public int loadMaxRevision() {
        // Builds a max() projection over the revision property of dataClass on the session from
        // HibernateSession.get(), so init must have run first.
        Criteria revisionCriteria = HibernateSession.get().createCriteria(dataClass).setProjection(Replicatable.REVISION_PROPERTY.max());
        // The max revision is read as a long and narrowed with toIntExact, which throws
        // ArithmeticException when it exceeds the int range. An empty table makes uniqueResult
        // null, which is read as revision zero.
        Number maxRevision = (Number) revisionCriteria.uniqueResult();
        int revision = maxRevision == null ? 0 : Math.toIntExact(maxRevision.longValue());
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("Max revision of instances: %d, class: %s", revision, dataClass.getSimpleName()));
        return revision;
    }

    @Override
    public Class<T> getDataClass() {
        if (dataClass == null) {
            throw Exceptions.illegalState("Loader is not initialized: %s", this);
        }
        return dataClass;
    }

    @Override
    public boolean isInInterval(T entity, IntervalCriteria<Date> dateInterval) {
        return true;
    }

    public List<IndexedView<? super T, ?, ?>> getIndexesToSynchronize() {
        return Collections.unmodifiableList(indexesToSynchronize);
    }

    @Override
    public void addToIndexes(T entity, boolean created) {
        // The created flag is ignored here; every registered view receives the entity.
        for (IndexedView<? super T, ?, ?> indexedView : indexesToSynchronize) {
            indexedView.add(entity);
        }
    }

    @Override
    public void removeFromIndexes(T entity, boolean deleted) {
        for (IndexedView<? super T, ?, ?> view : indexesToSynchronize) {
            view.remove(entity);
        }
    }

    @Override
    public void onLoadingFinished() {
        // do nothing by default
    }

    @Override
    @NotNull
    public RevisionIncrementMode getRevisionIncrementMode(@NotNull final T entity,
                                                          @Nullable final ByValue<T> backup,
                                                          @NotNull final LoggingMultiMap<String, CachedEntity> revisionKeepOld,
                                                          @NotNull final LoggingMultiMap<String, CachedEntity> revisionResetToZero)
    {
        // Default always asks for an update and leaves both multimaps untouched.
        return RevisionIncrementMode.NEED_UPDATE;
    }

    /**
     * Example: with the all-clients flag false and excluded set {X}, type Y gets true, X gets
     * false, and SERVER always gets false.
     */
    public boolean isUpdateClientsOfType(String clientType) {
        return !excludeFromAllClients && !excludeFromClients.contains(clientType) && !clientType.equals("SERVER");
    }

    protected void setExcludeFromUpdateForAllClients(boolean excludeFromAllClients) {
        this.excludeFromAllClients = excludeFromAllClients;
    }

    @Override
    public boolean acceptsClass(Class<?> cls) {
        return rootClass.isAssignableFrom(cls);
    }
}
