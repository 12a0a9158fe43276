/*
 * Keeps entities in memory keyed by Guid and adds index registration, period-start checks,
 * transaction-scoped values and merging on top of AbstractEntityManager. Each indexed view gets an
 * updater that is registered both as a normal listener and with the rollback multicaster, plus a
 * load runnable that fills the view from getAllCached. The merge methods must run inside the
 * executor context. They look up the stored entity by data class and id, then either save a new
 * entity or copy the incoming state onto the stored instance while keeping its revision. The
 * period start date is volatile and is stored as a copy of the caller's Date.
 */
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

    protected final Map<Guid, CachedEntity> entities = new HashMap<>();

    /**
     * Volatile so a date written by setPeriodStartDate on one thread is seen by readers on other
     * threads without locking.
     */
    @NotNull
    protected volatile Date periodStartDate;

    /**
     * Holds only the listeners registered through addListenerWithRollbacks, which must also see
     * rollback events and not just normal changes.
     */
    protected final EventMulticaster rollbackEventMulticaster = new EventMulticaster();

    private final RevisionManager revisionManager;

    protected AbstractMemoryEntityManager(RevisionManager revisionManager) {
        this.revisionManager = revisionManager;
    }

    public abstract void addBeforeTransactionCommitListener(@NotNull TransactionCommitListener<CachedEntity> listener);

    public abstract void removeBeforeTransactionCommitListener(@NotNull TransactionCommitListener<CachedEntity> listener);

    /**
     * The updater keeps the view in step with changes and rollbacks, and the load runnable fills
     * it with the entities of cls that are already cached when load listeners run.
     */
    public <T extends CachedEntity> void addIndexedView(Class<? extends T> cls, IndexedView<T, ?, ?> indexedView) {
        addListenerWithRollbacks(cls, new IndexUpdaterListener(indexedView));
        addEntityLoadListener(new IndexLoadListener<>(cls, indexedView));
    }

    public <T extends CachedEntity> void addListenerWithRollbacks(Class<? extends T> cls, ObjectEventListener<T> listener) {
        addListener(cls, listener);
        rollbackEventMulticaster.addListener(cls, listener);
    }

    public <T extends CachedEntity> void removeIndexedView(Class<? extends T> cls, IndexedView<T, ?, ?> indexedView) {
        // The updater is removed from both multicasters; an IndexUpdaterListener of the same view
        // matches the one that was added. The load listener is run once and dropped at initialize.
        removeListener(cls, new IndexUpdaterListener(indexedView));
        rollbackEventMulticaster.removeListener(cls, new IndexUpdaterListener(indexedView));
    }

    /**
     * @param entity should be not null
     * @param ifExists if true the entity is deleted only when it exists.
     * @return if the entity was deleted
     */
    public boolean delete(@NotNull CachedEntity entity, boolean ifExists) {
        // The lookup happens only when ifExists is true; with ifExists false, delete(entity) is
        // called unconditionally and true is returned.
        if (ifExists && !contains(entity.getId())) {
            return false;
        }
        delete(entity);
        return true;
    }

    @Override
    @Nullable
    public <T extends CachedEntity> T get(@NotNull Class<T> cls, @NotNull Guid id) {
        // Looks the entity up by id alone and then checks it against cls; an absent id gives null.
        return ReflectionUtil.checkedCast(cls, get(id));
    }

    @Override
    @NotNull
    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(@NotNull Date periodStartDate) {
        // Stores a copy, so if the caller later changes its Date object the period start does not
        // move.
        this.periodStartDate = new Date(periodStartDate.getTime());
    }

    public void assertDateInPeriod(@NotNull Date date) throws DateBeforePeriodStartException {
        // The date equal to the period start is still inside the period, so only strictly earlier
        // dates throw.
        if (!isInPeriod(date)) {
            throw new DateBeforePeriodStartException("server", periodStartDate, date, null,
                RestoServerErrors.DateBeforePeriodStart,
                LocalizationUtil.getMessage(RestoServerErrors.DateBeforePeriodStart, new Object[]{date, periodStartDate}),
                DateBeforePeriodStartException.newDetailsException("server", periodStartDate, date, null));
        }
    }

    public boolean isInPeriod(@NotNull Date date) {
        return DateUtils.isAfterOrEqual(date, getPeriodStartDate());
    }

    /**
     * With true the interval is [start, ∞), with false it is (start, ∞), so an entity stamped
     * exactly at the start is included only in the first case.
     */
    public IntervalCriteria<Date> getCurrentPeriod(boolean includePeriodStart) {
        return includePeriodStart?
            IntervalCriteria.greaterOrEqualsThan(getPeriodStartDate())
            :
            IntervalCriteria.greaterThan(getPeriodStartDate());
    }

    @NotNull
    public <T> TransactionLocal<T> newTransactionLocal(@NotNull String name) {
        // The value is a single field of this object rather than a per-thread slot, so every
        // caller of the same instance sees the same value; get and set assert the executor context
        // but remove does not.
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

    /**
     * Получить сущность либо из кэша в случае загруженности,
     * либо загрузить по идентификатору и задублировать в кэш.
     *
     * @return null в случае если сущность отсутствует в БД
     */
    @Nullable
    public abstract <T extends CachedEntity> T getOrLoadCachedEntity(@NotNull Class<T> cls, @NotNull final Guid id);

    public abstract CachedEntity get(Guid id);

    @Override
    @NotNull
    public synchronized <T extends CachedEntity> T getSingleton(@NotNull Class<T> cls) {
        //noinspection ConstantConditions
        return super.getSingleton(cls);
    }

    @Override
    public synchronized <T extends PersistedEntity> T getOrCreateSingleton(@NotNull Class<T> cls, @NotNull Factory<T> factory) {
        return super.getOrCreateSingleton(cls, factory);
    }

    @Override
    protected boolean isCurrentTransactionReadonly() {
        return false;
    }

    public boolean contains(Guid id){
        // True whenever any entity is stored under the id, whatever its class.
        return get(id) != null;
    }

    /**
     * When no stored entity exists, a deep clone is saved, so the caller's object stays detached
     * and the returned instance is the managed one. Otherwise the caller's state is copied onto
     * the stored instance.
     */
    public <S extends CachedEntity> S merge(@NotNull final S entity) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();
        S original = get(TypesUtil.getDataClass(entity), entity.getId());
        if (original == null) {
            original = EntityUtil.deepClone(entity);
            save(original);
        }
        else {
            merge(entity, original);
        }
        return original;
    }

    /**
     * When both arguments are the same instance, nothing is copied and only update runs. Otherwise
     * the classes must match exactly, and updating(original) is called before its fields are
     * overwritten. The stored revision is saved and put back after deepClone, so the incoming
     * object's revision never replaces it.
     */
    private <S extends CachedEntity> void merge(@NotNull S entity, @NotNull S original) {
        if (original != entity) {
            Class<? extends CachedEntity> entityClass = entity.getClass();
            if (original.getClass() != entityClass)
                throw RestoException.format("Cannot merge entities of different classes: %s and %s", original.getClass(), entityClass);
            updating(original);
            int revision = original.getRevision();
            EntityUtil.deepClone(entity, original);
            original.setRevision(revision);
        }
        update(original);
    }

    /**
     * Differs from merge in two ways: references are resolved first, and when nothing is stored
     * under the id the argument itself is saved and returned instead of a clone.
     */
    public <T extends CachedEntity> T mergeSaveOrUpdate(@NotNull final T entity) {
        RestoServiceLocator.get(RestoExecutor.class).assertInsideContext();

        EntityUtil.resolveReferences(entity);

        T original = get(TypesUtil.getDataClass(entity), entity.getId());
        if (original == null) {
            save(entity);
            return entity;
        }
        merge(entity, original);
        return original;
    }

    @Override
    public boolean contains(@NotNull CachedEntity entity) {
        // Compares by identity: an equal copy of the stored entity gives false; only the stored
        // instance itself gives true.
        return get(entity.getClass(), entity.getId()) == entity;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void flushToListeners() {
    }

    /**
     * Run once to seed an indexed view with every cached entity of cls, so that the view also
     * holds entities loaded before its updater listener was registered.
     */
    private class IndexLoadListener<T extends CachedEntity> implements Runnable {

        private final Class<? extends T> cls;
        private final IndexedView<T, ?, ?> indexedView;

        public IndexLoadListener(Class<? extends T> cls, IndexedView<T, ?, ?> indexedView) {
            this.cls = cls;
            this.indexedView = indexedView;
        }

        @Override
        public void run() {
            Collection<? extends T> allCached = getAllCached(cls);
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Adding %d entities of %s to %s", allCached.size(), cls.getSimpleName(), indexedView.getName()));
            }
            indexedView.addAll(allCached);
        }
    }

    @Override
    public void runWithNewTransaction(@NotNull Runnable transactionWorker, boolean readonly) {
        // The readonly flag is passed through to runTransacted unchanged.
        runTransacted(transactionWorker, readonly);
    }

    public RevisionManager getRevisionManager() {
        return revisionManager;
    }
}
