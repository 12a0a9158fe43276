/*
 * Base entity manager that builds shared helpers on getAll, get, save, delete and the two-argument
 * runTransacted, which it calls but does not define. getSingleton, getOrCreateSingleton and
 * getStrict turn an empty or oversized lookup into a RestoException. The one-argument transaction
 * methods reuse the current transaction's read-only mode. Entity events fan out through an
 * EventMulticaster keyed by entity class. Entity-load listeners run once in initialize and are
 * then discarded.
 */
package resto.db;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.config.ServerComponent;
import resto.index.ClassMultiMap;
import resto.utils.DateUtils;
import resto.utils.Factory;
import resto.utils.Listeners;
import resto.utils.log4j.RestoLogger;

public abstract class AbstractEntityManager implements EntityManager, ServerComponent {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Protected so subclasses can fire entity events through it; listeners reach it through
     * addListener and removeListener below.
     */
    protected final EventMulticaster eventMulticaster = new EventMulticaster();
    /**
     * Run once by initialize and then cleared, so a listener added after initialize is stored but
     * never run by the code here.
     */
    private final Listeners<Runnable> entityLoadListeners = Listeners.create(Runnable.class);

    @NotNull
    public Date fixDate(@Nullable Date date) {
        //noinspection ConstantConditions
        return DateUtils.DATE_NULL_FIRST_ORDERING.max(date, getPeriodStartDate());
    }

    @NotNull
    public Date getClientPeriodStartDate() {
        return getPeriodStartDate();
    }

    @Override
    public <T extends CachedEntity> void addListener(@NotNull Class<? extends T> cls, @NotNull ObjectEventListener<T> listener) {
        eventMulticaster.addListener(cls, listener);
    }

    public <T extends CachedEntity> void removeListener(@NotNull Class<? extends T> cls, @NotNull ObjectEventListener<T> listener) {
        eventMulticaster.removeListener(cls, listener);
    }

    @NotNull
    public <T extends CachedEntity> T getSingleton(@NotNull Class<T> cls) {
        Collection<T> list = getAll(cls);
        // Exactly one entity is required. Zero entities raise "Cannot find", and two or more raise
        // an error that lists them all.
        if (list.size() == 1) {
            //noinspection ConstantConditions
            return list.iterator().next();
        }
        else if (list.isEmpty()) {
            throw RestoException.format("Cannot find entity of class %s", cls.getSimpleName());
        }
        else {
            throw RestoException.format("Too many entities of class %s: %d: %s", cls.getSimpleName(), list.size(), list);
        }
    }

    public <T extends PersistedEntity> T getOrCreateSingleton(@NotNull Class<T> cls, @NotNull Factory<T> factory) {
        Collection<T> list = getAll(cls);
        if (list.size() == 1) {
            //noinspection ConstantConditions
            return list.iterator().next();
        }
        else if (list.isEmpty()) {
            // The factory is used only when no entity of cls exists. The new entity is saved
            // before it is returned.
            final T result = factory.create();
            save(result);
            return result;
        }
        else {
            throw RestoException.format("Too many entities of class %s: %d: %s", cls.getSimpleName(), list.size(), list);
        }
    }

    @Override
    @NotNull
    public <T extends CachedEntity> T getStrict(@NotNull Class<T> cls, @NotNull Guid id) {
        // Same lookup as get, but a missing entity becomes a RestoException instead of null.
        T t = get(cls, id);
        if (t == null) {
            throw RestoException.format("Cannot find entity of class %s with id %s", cls.getSimpleName(), id);
        }
        return t;
    }

    /**
     * Supplies the read-only flag for the one-argument runTransacted, runWithNewTransaction and
     * callTransacted.
     */
    protected abstract boolean isCurrentTransactionReadonly();

    /**
     * Выполняет код в транзакции с тем же режимом read-only, что и у текущей транзакции.
     * @see EntityManager#runTransacted(Runnable)
     */
    public void runTransacted(@NotNull Runnable transactionWorker) {
        runTransacted(transactionWorker, isCurrentTransactionReadonly());
    }

    /**
     * Аналогично {@link #runTransacted(Runnable)}, но в новой транзакции.
     * @see EntityManager#runTransacted(Runnable)
     */
    public void runWithNewTransaction(@NotNull Runnable transactionWorker) {
        runWithNewTransaction(transactionWorker, isCurrentTransactionReadonly());
    }

    @Override
    public <T> T callTransacted(@NotNull Callable<T> transactionWorker) {
        return callTransacted(transactionWorker, isCurrentTransactionReadonly());
    }

    public <T> T callTransacted(@NotNull Callable<T> transactionWorker, boolean readonly) {
        // Wrapping the Callable in a FutureTask lets it run through the Runnable-based
        // runTransacted while the task keeps its result or exception for get.
        FutureTask<T> task = new FutureTask<T>(transactionWorker);
        runTransacted(task, readonly);
        try {
            // get waits until the task has run. An exception from the worker arrives as
            // ExecutionException and is passed to RestoException.rethrow, whose result is thrown
            // from here.
            return task.get();
        }
        catch (Exception e) {
            throw RestoException.rethrow(e);
        }
    }

    public synchronized <T extends PersistedEntity> List<T> getAllCopy(@NotNull Class<T> cls) {
        // Returns a new mutable list, taken while holding this manager's monitor, so later changes
        // to the list do not touch getAll's collection.
        return Lists.newArrayList(getAll(cls));
    }


    @NotNull
    public synchronized <T extends PersistedEntity> List<T> getAllNotDeletedCopy(@NotNull Class<T> cls) {
        final List<T> r = new ArrayList<T>();

        for (T e : getAll(cls)) {

            // Entities that getAll still returns but that are flagged deleted are left out of the
            // copy.
            if (!e.isDeleted()) {

                r.add(e);
            }
        }
        return r;
    }

    public void deleteAll(@NotNull Iterable<? extends CachedEntity> entitiesToDelete) {
        // Самостоятельно переливаем элементы в массив, чтобы защититься от
        // ConcurrentModificationException
        for (CachedEntity e : Iterables.toArray(entitiesToDelete, CachedEntity.class)) {
            delete(e);
        }
    }

    public boolean delete(@NotNull Class<? extends CachedEntity> entityClass, @NotNull Guid entityId, boolean ifExists) {
        // With ifExists, a missing entity makes the method return false and delete nothing.
        // Without it, getStrict throws instead. For example, delete(cls, unknownId, true) returns
        // false.
        CachedEntity cachedEntity = ifExists ? get(entityClass, entityId) : getStrict(entityClass, entityId);
        if (cachedEntity != null) {
            delete(cachedEntity);
        }
        return cachedEntity != null;
    }

    public void addEntityLoadListener(@NotNull Runnable listener) {
        entityLoadListeners.add(listener);
    }

    public void removeEntityLoadListener(@NotNull Runnable listener) {
        entityLoadListeners.remove(listener);
    }

    @Override
    public void initialize() {
        // Вызов после загрузки всех сущностей
        entityLoadListeners.getMulticaster().run();
        // Больше эти listener'ы не будут нам нужны
        entityLoadListeners.clear();
    }

    /**
     * Dispatches each event to the listeners that ClassMultiMap.getAll returns for the entity's
     * runtime class. The listener map is guarded by its own monitor rather than by the manager's.
     */
    protected static class EventMulticaster implements ObjectEventListener<CachedEntity> {

        protected final ClassMultiMap<ObjectEventListener<? extends CachedEntity>> entityEventListeners = ClassMultiMap.newInstance();

        protected final <T extends CachedEntity> void addListener(Class<? extends T> cls, ObjectEventListener<T> listener) {
            synchronized (entityEventListeners) {
                entityEventListeners.add(cls, listener);
            }
        }

        protected final <T extends CachedEntity> void removeListener(Class<? extends T> cls, ObjectEventListener<T> listener) {
            boolean removed;
            synchronized (entityEventListeners) {
                removed = entityEventListeners.remove(cls, listener);
            }
            // A remove that matches no registration only logs a warning and does not throw.
            if (!removed) {
                // пока тихо пишем в логи, но если все гарантированно парное, можно и выкинуть исключение
                LOG.warn.format("Listener for type '%s' was not found: %s. Possible memory leak.", cls.getName(), listener);
            }
        }

        @Override
        public void onCreated(CachedEntity entityImpl) {
            // Raw listener type is used because the stored listeners carry mixed type arguments.
            for (ObjectEventListener listener : getListeners(entityImpl)) {
                //noinspection unchecked
                listener.onCreated(entityImpl);
            }
        }

        private Collection<ObjectEventListener<? extends CachedEntity>> getListeners(CachedEntity entityImpl) {
            synchronized (entityEventListeners) {
                Collection<ObjectEventListener<? extends CachedEntity>> listeners = entityEventListeners.getAll(entityImpl.getClass());
                // Listeners are copied under the lock and called outside it. No lock is held while
                // a listener runs, and a listener that adds or removes listeners does not change
                // the current loop.
                return listeners.isEmpty() ? Collections.<ObjectEventListener<? extends CachedEntity>>emptyList() : Lists.newArrayList(listeners);
            }
        }

        @Override
        public void onUpdating(CachedEntity entity) {
            for (ObjectEventListener listener : getListeners(entity)) {
                //noinspection unchecked
                listener.onUpdating(entity);
            }
        }

        @Override
        public void onUpdated(CachedEntity entityImpl) {
            for (ObjectEventListener listener : getListeners(entityImpl)) {
                //noinspection unchecked
                listener.onUpdated(entityImpl);
            }
        }

        @Override
        public void onDeleted(CachedEntity entityImpl) {
            for (ObjectEventListener listener : getListeners(entityImpl)) {
                //noinspection unchecked
                listener.onDeleted(entityImpl);
            }
        }
    }
}
