package resto.db;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.index.IntervalCriteria;

/**
 * Доступ к сущностям: чтение, сохранение, изменение и удаление в транзакциях, период данных сервера.
 * The in-memory implementation keeps entities in a cache and flushes them later; the database one
 * works directly through Hibernate sessions.
 */
public interface EntityManager {

    //~ Reading --------------------------------------------------------------------------------------------------------

    /**
     * @return the entity of the class with the id, or null when there is none
     */
    @Nullable
    <T extends CachedEntity> T get(@NotNull Class<T> cls, @NotNull Guid id);

    /**
     * Like get, but a missing entity throws.
     */
    @NotNull
    <T extends CachedEntity> T getStrict(@NotNull Class<T> cls, @NotNull Guid id);

    <T extends CachedEntity> Collection<T> getAll(@NotNull Class<T> cls);

    /**
     * The only entity of the class; none or more than one throws.
     */
    @NotNull
    <T extends CachedEntity> T getSingleton(@NotNull Class<T> cls);

    /**
     * The entities of the class in a new list that does not follow later changes, so it can be
     * iterated while entities change.
     */
    <T extends PersistedEntity> List<T> getAllCopy(@NotNull Class<T> cls);

    /**
     * The entities of the class that are not deleted, in a new list that does not follow later
     * changes.
     */
    @NotNull
    <T extends PersistedEntity> List<T> getAllNotDeletedCopy(@NotNull Class<T> cls);

    boolean contains(@NotNull CachedEntity entity);

    //~ Writing --------------------------------------------------------------------------------------------------------

    void save(@NotNull CachedEntity entity);

    /**
     * Called before an entity is changed; {@link #update(CachedEntity)} must follow the change.
     */
    void updating(@NotNull CachedEntity entity);

    void update(@NotNull CachedEntity entity);

    void delete(@NotNull CachedEntity entity);

    /** Удаляет все сущности. */
    default void deleteAll(@NotNull Collection<? extends CachedEntity> entities) {
        // An exception from one delete stops the loop, and the remaining entities are not deleted.
        for (CachedEntity entity : entities) {
            delete(entity);
        }
    }

    /**
     * @param ifExists if true the entity is deleted only when it exists
     * @return if the entity was deleted
     */
    boolean delete(@NotNull CachedEntity entity, boolean ifExists);

    /**
     * Saves the entity when none with its id exists, else copies it into the existing one.
     *
     * @return the managed instance
     */
    <T extends CachedEntity> T mergeSaveOrUpdate(@NotNull T entity);

    /**
     * Copies the entity into the managed one with its id, or saves a copy when there is none.
     *
     * @return the managed instance
     */
    <S extends CachedEntity> S merge(@NotNull S entity);

    <T extends CachedEntity> void addListener(@NotNull Class<? extends T> cls, @NotNull ObjectEventListener<T> listener);

    <T extends CachedEntity> void removeListener(@NotNull Class<? extends T> cls, @NotNull ObjectEventListener<T> listener);

    //~ Transactions ---------------------------------------------------------------------------------------------------

    /**
     * Выполняет код в транзакции с тем же режимом read-only, что и у текущей транзакции.
     */
    void runTransacted(@NotNull Runnable transactionWorker);

    /**
     * Выполняет код в транзакции; вложенный вызов присоединяется к текущей транзакции.
     */
    void runTransacted(@NotNull Runnable transactionWorker, boolean readonly);

    /**
     * lazyResult matters only where the result may be read after the transaction ends; the
     * default ignores it.
     */
    default void runTransacted(@NotNull Runnable transactionWorker, boolean readonly, boolean lazyResult) {
        // lazyResult is dropped here.
        runTransacted(transactionWorker, readonly);
    }

    /** Как {@link #runTransacted(Runnable)}, но в новой транзакции. */
    void runWithNewTransaction(@NotNull Runnable transactionWorker);

    void runWithNewTransaction(@NotNull Runnable transactionWorker, boolean readonly);

    <T> T callTransacted(@NotNull Callable<T> transactionWorker);

    <T> T callTransacted(@NotNull Callable<T> transactionWorker, boolean readonly);

    /**
     * lazyResult is dropped here, as in runTransacted.
     */
    default <T> T callTransacted(@NotNull Callable<T> transactionWorker, boolean readonly, boolean lazyResult) {
        return callTransacted(transactionWorker, readonly);
    }

    /**
     * Runs work that no service call wraps (a request of the JSON API, a command of the cloud service,
     * a task of the UOC client) as a service call runs it ({@code DbServiceMethodCaller}): in db-mode
     * in a transaction of the entity manager, in memory as it is. The work's own exception comes out
     * as it is, in both modes.
     */
    static <T> T callInDbSession(@NotNull Callable<T> worker) throws Exception {
        // Outside db mode there is no transaction, and the worker's exception comes out unchanged.
        if (!RestoServiceLocator.DB_MODE) {
            return worker.call();
        }
        // The FutureTask keeps the worker's result or exception, checked ones included, because a
        // Runnable cannot throw a checked exception.
        final FutureTask<T> task = new FutureTask<>(worker);
        // The array lets the lambda set a flag. The flag tells a failure of the worker apart from
        // one raised by the transaction itself.
        final boolean[] failed = new boolean[1];
        try {
            RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
                task.run();
                try {
                    // Turning the worker's failure into a runtime exception makes runTransacted
                    // see an exception rather than a normal end.
                    task.get();
                } catch (InterruptedException | ExecutionException e) {
                    failed[0] = true;
                    throw new IllegalStateException(e);
                }
            });
        } catch (RuntimeException e) {
            // Only the wrapped worker failure is swallowed here, to be rethrown below in its own
            // form. Failures of the transaction itself propagate.
            if (!failed[0]) {
                throw e;
            }
        }
        try {
            // The task has already run, so get returns at once.
            return task.get();
        } catch (ExecutionException e) {
            // The worker's own Exception is thrown unwrapped. Any other cause goes through
            // RestoException.rethrow.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : RestoException.rethrow(e);
        }
    }

    /** Like {@link #callInDbSession}, for work that returns nothing and throws no checked exception. */
    static void runInDbSession(@NotNull Runnable worker) {
        // In db mode the worker runs in the current transaction's read-only mode.
        if (RestoServiceLocator.DB_MODE) {
            RestoServiceLocator.get(EntityManager.class).runTransacted(worker);
        } else {
            worker.run();
        }
    }

    boolean isInsideTransaction();

    void commitCurrentTransaction();

    void rollbackCurrentTransaction();

    @NotNull
    <T> TransactionLocal<T> newTransactionLocal(@NotNull String name);

    void clearPendingFlush();

    //~ Loading --------------------------------------------------------------------------------------------------------

    /**
     * @return the database revision the entities were loaded at
     */
    int loadData();

    void finishLoadData();

    /**
     * The listener runs once, after all entities are loaded.
     */
    void addEntityLoadListener(@NotNull Runnable listener);

    void validateAllEntities();

    boolean isEntitiesLoaded();

    void setEntitiesLoaded(boolean entitiesLoaded);

    void putNonCachedEntities(@NotNull Map<Guid, CachedEntity> nonCachedEntities);

    void putNonCachedEntitiesToBumpRevision(@NotNull Set<CachedEntity> nonCachedEntities);

    //~ Period ---------------------------------------------------------------------------------------------------------

    @NotNull
    Date getPeriodStartDate();

    /** Начало периода, доступного клиентам. */
    Date getClientPeriodStartDate();

    void initPeriodStartDate();

    void initClientPeriodStartDate();

    boolean isInPeriod(@NotNull Date date);

    /**
     * Throws when the date is before the period start.
     */
    void assertDateInPeriod(@NotNull Date date);

    IntervalCriteria<Date> getCurrentPeriod(boolean includePeriodStart);
}
