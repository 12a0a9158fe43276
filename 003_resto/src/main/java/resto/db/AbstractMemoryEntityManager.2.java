package resto.db;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.revisions.RevisionManager;
import resto.index.IndexUpdaterListener;
import resto.index.IndexedView;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DateUtils;
import resto.utils.Factory;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

public abstract class AbstractMemoryEntityManager extends AbstractEntityManager {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Entities held in memory by id; a plain HashMap, so callers coordinate their own access.
     */
    protected final Map<Guid, CachedEntity> entities = new HashMap<Guid, CachedEntity>();

    @NotNull
    protected volatile Date periodStartDate;

    protected final EventMulticaster rollbackEventMulticaster = new EventMulticaster();
    private final RevisionManager revisionManager;

    /**
     * The revision manager is stored as given and handed out unchanged by getRevisionManager.
     */
    protected AbstractMemoryEntityManager(RevisionManager revisionManager) {
        this.revisionManager = revisionManager;
    }


    public abstract void addBeforeTransactionCommitListener(@NotNull TransactionCommitListener<CachedEntity> listener);

    public abstract void removeBeforeTransactionCommitListener(@NotNull TransactionCommitListener<CachedEntity> listener);

    /**
     * Registers the view twice: as a listener with rollbacks so later changes and rollbacks update
     * it, and as a load listener so entities already cached are added in bulk.
     */
    public <T extends CachedEntity> void addIndexedView(Class<? extends T> cls, IndexedView<T, ?, ?> indexedView) {
        addListenerWithRollbacks(cls, new IndexUpdaterListener<T>(indexedView));
        addEntityLoadListener(new IndexLoadListener<T>(cls, indexedView));
    }

    /**
     * The same listener also gets rollback events, so state it built from changes can be undone
     * when a transaction rolls back.
     */
    public <T extends CachedEntity> void addListenerWithRollbacks(Class<? extends T> cls, ObjectEventListener<T> listener) {
        addListener(cls, listener);
        rollbackEventMulticaster.addListener(cls, listener);
    }

    /**
     * Only the rollback registration is removed, and by a freshly built listener, so removal
     * depends on IndexUpdaterListener equality; the regular listener and the load listener stay
     * registered.
     */
    public <T extends CachedEntity> void removeIndexedView(Class<? extends T> cls, IndexedView<T, ?, ?> indexedView) {
        //Do we need to remove the listener?
        rollbackEventMulticaster.removeListener(cls, new IndexUpdaterListener<T>(indexedView));
    }

    /**
     * With ifExists set, a missing id returns false instead of reaching delete; without it, delete
     * always runs and true is returned.
     */
    public boolean delete(@NotNull CachedEntity entity, boolean ifExists) {
        if (ifExists && !contains(entity.getId())) {
            return false;
        }
        delete(entity);
        return true;
    }

    @Override
    @Nullable
    @SuppressWarnings({"unchecked"})
    public <T extends CachedEntity> T get(@NotNull Class<T> cls, @NotNull Guid id) {
        // The checked cast makes a stored entity of another class fail rather than slip through as
        // T.
        return (T) ReflectionUtil.checkedCast(cls, get(id));
    }

    @Override
    @NotNull
    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(@NotNull Date periodStartDate) {
        // defensive copy, Date is mutable
        this.periodStartDate = new Date(periodStartDate.getTime());
    }

    /**
     * A date equal to the period start is accepted; only earlier dates throw.
     */
    public void assertDateInPeriod(@NotNull Date date) throws DateBeforePeriodStartException {
        if (!isInPeriod(date)) {
            throw new DateBeforePeriodStartException("server", periodStartDate, date, null,
                    RestoServerErrors.DateBeforePeriodStart,
                    LocalizationUtil.getMessage(RestoServerErrors.DateBeforePeriodStart,
                            new Object[]{date, periodStartDate}),
                    DateBeforePeriodStartException.newDetailsException("server", periodStartDate, date, null));
        }
    }

    public boolean isInPeriod(@NotNull Date date) {
        return DateUtils.isAfterOrEqual(date, getPeriodStartDate());
    }

    /**
     * The flag picks whether an instant exactly at the period start counts as inside the current
     * period.
     */
    public IntervalCriteria<Date> getCurrentPeriod(boolean includePeriodStart) {
        return includePeriodStart ? IntervalCriteria.greaterOrEqualsThan(getPeriodStartDate())
                : IntervalCriteria.greaterThan(getPeriodStartDate());
    }

    @NotNull
    public <T> TransactionLocal<T> newTransactionLocal(@NotNull String name) {
        // Holds a single value on this object, not per thread; get and set require the executor
        // context, while remove is allowed outside it.
        return new TransactionLocal<T>() {
            private T value;

            @Override
            public T get() {
                RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
                return value;
            }

            @Override
            public void set(T value) {
                RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
                this.value = value;
            }

            @Override
            public void remove() {
                value = null;
            }
        };
    }

    public boolean isInsideTransaction() {
        return RestoServiceLocator.get(RestoExecutor.class).isInsideContext();
    }

    public abstract <T extends CachedEntity> Collection<T> getAllCached(Class<T> cls);

    @Nullable
    public abstract <T extends CachedEntity> T getOrLoadCachedEntity(@NotNull Class<T> cls, @NotNull Guid id);

    public abstract CachedEntity get(Guid id);

    @Override
    @NotNull
    @SuppressWarnings({"unchecked"})
    public synchronized <T extends CachedEntity> T getSingleton(@NotNull Class<T> cls) {
        return (T) super.getSingleton(cls);
    }

    @Override
    public synchronized <T extends PersistedEntity> T getOrCreateSingleton(@NotNull Class<T> cls, @NotNull Factory<T> factory) {
        return super.getOrCreateSingleton(cls, factory);
    }

    @Override
    protected boolean isCurrentTransactionReadonly() {
        return false;
    }

    public boolean contains(Guid guid){
        return get(guid) != null;
    }

    /**
     * With no stored copy, a deep clone is saved, so the caller's object is never the one kept;
     * otherwise fields are copied onto the stored instance, which is returned.
     */
    public <S extends CachedEntity> S merge(@NotNull S entity) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();

        @SuppressWarnings({"unchecked"})
        final S original = (S) get(TypesUtil.getDataClass(entity), entity.getId());
        if (original == null) {
            final S clone = EntityUtil.deepClone(entity);
            save(clone);
            return clone;
        }
        merge(entity, original);
        return original;
    }

    private <S extends CachedEntity> void merge(@NotNull S entity, @NotNull S original) {
        // When the stored instance is the argument itself, nothing is copied, but update is still
        // called.
        if (original != entity) {
            @SuppressWarnings({"unchecked"})
            final Class<S> entityClass = (Class<S>) entity.getClass();

            if (original.getClass() != entityClass) {
                throw RestoException.format("Cannot merge entities of different classes: %s and %s", original.getClass(), entityClass);
            }

            // updating runs before the copy, while the stored instance still holds its old values.
            updating(original);

            // The deep clone overwrites every field, so the stored revision is read first and put
            // back; the incoming object's revision never replaces it.
            final int revision = original.getRevision();
            EntityUtil.deepClone(entity, original);
            original.setRevision(revision);
        }
        update(original);
    }

    /**
     * Unlike merge, a new entity is saved as the caller's own instance, not a clone; references
     * are resolved before the lookup.
     */
    public <T extends CachedEntity> T mergeSaveOrUpdate(@NotNull T entity) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();

        EntityUtil.resolveReferences(entity);
        @SuppressWarnings({"unchecked"})
        final T original = (T) get(TypesUtil.getDataClass(entity), entity.getId());
        if (original == null) {
            save(entity);
            return entity;
        }

        merge(entity, original);
        return original;
    }

    @Override
    public boolean contains(@NotNull CachedEntity entity) {
        // True only for the exact instance held, not merely an entity with the same id.
        return get(entity.getClass(), entity.getId()) == entity;
    }

    public void flushToListeners() {
    }

    @Override
    public void runWithNewTransaction(@NotNull Runnable transactionWorker, boolean readonly) {
        runTransacted(transactionWorker, readonly);
    }

       
    public RevisionManager getRevisionManager() {
        return revisionManager;
    }


    private class IndexLoadListener<T extends CachedEntity> implements Runnable {
        private final Class<? extends T> cls;
        private final IndexedView<T, ?, ?> indexedView;

        public IndexLoadListener(Class<? extends T> cls, IndexedView<T, ?, ?> indexedView) {
            super();
            this.cls = cls;
            this.indexedView = indexedView;
        }

        @Override
        public void run() {
            // Runs on entity load, pushing every already cached entity of the class into the view
            // at once.
            Collection<? extends T> allCached = getAllCached(cls);
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Adding %d entities of %s to %s", allCached.size(), cls.getSimpleName(), indexedView.getName()));
            }
            indexedView.addAll(allCached);
        }
    }
}
