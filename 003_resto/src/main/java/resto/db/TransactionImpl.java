/*
 * Records, by object identity, which cached entities a unit of work creates, updates and deletes.
 * For each changed entity it keeps a deep clone of its first prior state, so close() can roll the
 * changes back in place. The entity event callbacks onCreated, onUpdating, onUpdated and onDeleted
 * fill these sets, and a counter pairs onUpdating with onUpdated, checked according to the
 * isolation check mode. commit() runs before-commit listeners, then after-commit listeners while
 * further changes are blocked, and then clears the state. An inner transaction's listeners belong
 * to its parent, so committing a child validates its entities and replays its changes into the
 * parent.
 */
package resto.db;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.log4j.Level;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.utils.Exceptions;
import resto.utils.Listeners;
import resto.utils.Pair;
import resto.utils.collect.IdentityHashSet;
import resto.utils.log4j.LoggingMultiMap;
import resto.utils.log4j.RestoLogger;
import resto.validate.ValidationProvider;

@NotThreadSafe
public class TransactionImpl<T extends CachedEntity> extends AbstractTransaction<T> {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * When the count returned for an isolation error key exceeds this limit, only the message pair
     * is logged at trace level, with no exception and stack trace attached.
     */
    private static final int MAX_TRANSACTION_ISOLATION_ERROR_COUNT = 20;

    /**
     * Признак того, что текущая транзакция будет отменена
     */
    private boolean rollbackOnly;
    /**
     * Признак того, что транзакция сейчас в процессе коммита. Пока он установлен, изменения наборов созданных,
     * обновлённых и удалённых сущностей запрещены.
     */
    private boolean duringCommit;

    /**
     * Родительская транзакция
     */
    @Nullable
    private final Transaction<T> parent;

    /**
     * Сущности, созданные в рамках данной транзакции.
     */
    private final Set<T> createdEntities = new IdentityHashSet<>();
    /**
     * Сущности, обновление которых выполнено в рамках данной транзакции (исключая created).
     */
    private final Set<T> updatedEntities = new IdentityHashSet<>();
    /**
     * Сущности, удалённые в рамках данной транзакции (исключая created).
     */
    private final Set<T> deletedEntities = new IdentityHashSet<>();
    /**
     * Карта предыдущих значений всех сохранённых в рамках транзакции сущностей. Ключом карты является текущая
     * сохранённая сущность (updated или deleted). Значением карты является предыдущее значение данной сущности в рамках
     * текущей транзакции.
     */
    private final Map<T, ByValue<T>> backupEntities = new IdentityHashMap<>();
    /**
     * Счётчик вызовов onUpdating(entity), для которых ещё не был вызван onUpdated(entity).
     */
    private final Multiset<T> entitiesUpdateCounter = HashMultiset.create();
    /**
     * Карта сущностей, для которых было нарушение изоляции транзакций. Ключом является строка-код
     * ошибки-транзакции, значением - множество сущностей с данной ошибкой.
     */
    private final LoggingMultiMap<String, CachedEntity> entitiesIsolationErrorCounter =
            new LoggingMultiMap<>();
    /**
     * Карта, в которой хранятся все загруженные в контексте транзакции некэшированные сущности. Ключом карты является
     * id сущности. Значением карты является сущность.
     */
    private final Map<Guid, T> nonCachedEntities = new HashMap<>();
    /**
     * Множество, в котором хранятся изменённые, но не сохранённые сущности, для которых нужно только инкрементировать
     * ревизию.
     */
    private final Set<T> nonCachedEntitiesToBumpRevision = new IdentityHashSet<>();

    @Nullable
    private TransactionIsolationCheckMode transactionIsolationCheckMode = null;

    /**
     * The check mode is inherited from the parent; a root transaction starts with none, and
     * getTransactionIsolationCheckMode() throws until setTransactionIsolationCheckMode is called.
     */
    protected TransactionImpl(@Nullable Transaction<T> parent) {
        this.parent = parent;
        this.transactionIsolationCheckMode = (parent == null) ? null : parent.getTransactionIsolationCheckMode();
    }

    @Nullable
    public Transaction<T> getParentTransaction() {
        return this.parent;
    }

    @NotNull
    @Override
    public Transaction<T> createInnerTransaction() {
        assertChangesAllowed();
        final Transaction<T> innerTransaction = new TransactionImpl<>(this);
        // Both listeners are inner instances of this transaction, not of the child. When the child
        // commits, EntityValidator validates its entities and ObjectEventOnCommitListener replays
        // the child's changes into this parent through onCreated, addUpdateInfo and onDeleted.
        innerTransaction.addBeforeCommitListener(new EntityValidator());
        innerTransaction.addAfterCommitListener(new ObjectEventOnCommitListener());
        return innerTransaction;
    }

    @Override
    public void commit() {
        assertChangesAllowed();
        // A rollback-only transaction returns here without clearing any set, leaving its changes
        // for close() to undo.
        if (this.rollbackOnly) {
            return;
        }
        // Open onUpdating calls are resolved or rejected before anything is committed, and the
        // counter is then emptied so it does not carry over to later work.
        validateUpdateCounter();
        entitiesUpdateCounter.clear();

        if (createdEntities.isEmpty() && updatedEntities.isEmpty() && deletedEntities.isEmpty() && backupEntities.isEmpty()) {
            return;
        }

        AsyncEntityManager asyncEntityManager = RestoServiceLocator.get(AsyncEntityManager.class);
        asyncEntityManager.saveReferencedEntities(createdEntities);
        asyncEntityManager.saveReferencedEntities(updatedEntities);

        if (LOG.isDebugEnabled())
            LOG.debug(String.format("Commit transaction: %s", this));

        // Before-commit listeners run while changes are still allowed, so a failure there leaves
        // every set intact. After-commit listeners run with duringCommit set, so this
        // transaction's change callbacks, addUpdateInfo and createInnerTransaction throw
        // meanwhile.
        getBeforeCommitMulticaster().onCommit(createdEntities, backupEntities, deletedEntities);
        this.duringCommit = true;
        try {
            getAfterCommitMulticaster().onCommit(createdEntities, backupEntities, deletedEntities);
        }
        finally {
            // The finally block clears the state even when an after-commit listener throws.
            this.duringCommit = false;
            createdEntities.clear();
            updatedEntities.clear();
            deletedEntities.clear();
            backupEntities.clear();

            // Non-cached entities loaded here move up to the parent, so getNonCachedEntity on the
            // parent chain still finds them after this transaction is cleared.
            if (parent != null) parent.putAllNonCachedEntities(nonCachedEntities);

            nonCachedEntities.clear();
            nonCachedEntitiesToBumpRevision.clear();
            if (LOG.isTraceEnabled())
                LOG.trace(String.format("Transaction committed: %s", this));
        }
    }

    /**
     * Проверяет, что для каждого вызова onUpdating() был вызван onUpdated(). В зависимости от режима проверки изоляции
     * бросает исключение либо логирует нарушение и обновляет такие сущности.
     */
    protected void validateUpdateCounter() {
        if (!this.entitiesUpdateCounter.isEmpty()) {
            final TransactionIsolationCheckMode mode = getTransactionIsolationCheckMode();
            final Level level;
            // NONE logs at trace level and LENIENT at debug level; STRICT throws before any update
            // is applied.
            switch (mode) {
                case NONE:
                    level = Level.TRACE;
                    break;
                case LENIENT:
                    level = Level.DEBUG;
                    break;
                case STRICT:
                    throw new UncompletedUpdateException(mode, this.entitiesUpdateCounter);
                default:
                    throw new NotImplementedException(String.format("Mode not implemented: %s.%s",
                            TransactionIsolationCheckMode.class.getName(), mode));
            }
            if (LOG.isEnabledFor(level))
                LOG.log(level, "", new UncompletedUpdateException(mode, this.entitiesUpdateCounter));

            AsyncEntityManager em = RestoServiceLocator.get(AsyncEntityManager.class);
            // Each distinct entity still open is passed once to update(). The loop iterates a
            // snapshot copy, so changes to the counter during those calls do not disturb it.
            new ArrayList<>(entitiesUpdateCounter.elementSet()).forEach(em::update);
        }
    }

    @Override
    public void close(ObjectEventListener<T> listener) {
        // With all four collections empty, the rollback returns without notifying the listener.
        if (createdEntities.isEmpty() && updatedEntities.isEmpty() && deletedEntities.isEmpty() && backupEntities.isEmpty()) {
            return;
        }

        // These per-class multimaps feed only the debug message, which reports how many entities
        // of each class are rolled back.
        final Multimap<Class<? extends CachedEntity>, CachedEntity> createdMultimap = splitByClass(createdEntities);
        final Multimap<Class<? extends CachedEntity>, CachedEntity> updatedMultimap = splitByClass(updatedEntities);
        final Multimap<Class<? extends CachedEntity>, CachedEntity> deletedMultimap = splitByClass(deletedEntities);
        final Multimap<Class<? extends CachedEntity>, CachedEntity> backupMultimap = splitByClass(backupEntities.keySet());
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Rollback transaction: %s.%nCreated: %s, updated: %s, deleted: %s, backup: %s",
                    this,
                    createdMultimap.keys().entrySet(),
                    updatedMultimap.keys().entrySet(),
                    deletedMultimap.keys().entrySet(),
                    backupMultimap.keys().entrySet()
            ));
        }

        Listeners<ObjectEventListener<T>> listeners = Listeners.create(ObjectEventListener.class);
        if (listener != null) listeners.add(listener);
        ObjectEventListener<T> multicaster = listeners.getMulticasterSuppressExceptions();

        // Откатываем создание
        for (T entity : createdEntities) {
            multicaster.onDeleted(entity);
        }
        // Откатываем обновление
        for (T entity : updatedEntities) {
            // onUpdating is sent only when the entity has no onUpdating still open here, so the
            // listener sees exactly one updating/updated pair around the restore.
            if (!entitiesUpdateCounter.contains(entity)) {
                multicaster.onUpdating(entity);
            }
            restoreFromBackup(entity);
            multicaster.onUpdated(entity);
        }
        // Откатываем удаление
        for (T entity : deletedEntities) {
            restoreFromBackup(entity);
            multicaster.onCreated(entity);
        }

        // The isolation error counts are cleared too, so the transaction is empty after rollback.
        createdEntities.clear();
        backupEntities.clear();
        updatedEntities.clear();
        deletedEntities.clear();
        nonCachedEntities.clear();
        nonCachedEntitiesToBumpRevision.clear();
        entitiesUpdateCounter.clear();
        entitiesIsolationErrorCounter.getMap().clear();
        if (LOG.isTraceEnabled())
            LOG.trace(String.format("Transaction rolled back: %s", this));
    }

    /**
     * The saved first state is deep-cloned into the live object, so references held elsewhere see
     * the rollback; an entity without a backup is left as it is.
     */
    private void restoreFromBackup(T entity) {
        if (backupEntities.containsKey(entity)) {
            T backupEntity = backupEntities.get(entity).value();
            EntityUtil.deepClone(backupEntity, entity);
        }
    }

    private void assertChangesAllowed() {
        if (duringCommit) {
            throw Exceptions.illegalState("Changes are prohibited during commit phase");
        }
    }

    @Override
    public void onCreated(T entity) {
        assertChangesAllowed();

        // Re-creating an entity deleted in this transaction only cancels the deletion. Its backup
        // stays, so commit listeners still receive it through the backup map.
        boolean wasDeleted = deletedEntities.remove(entity);
        if (wasDeleted) {
            // Если сущность была удалена, то удаляем сущность из коллекции удалений.
            return;
        }
        // The assertion, active only with assertions enabled, rejects announcing the same object
        // as created twice.
        boolean added = createdEntities.add(entity);
        assert added : "Entity was already created: " + entity;
    }

    @Override
    public void onUpdating(T entity) {
        assertChangesAllowed();
        assert !deletedEntities.contains(entity) : "Attempt to update deleted entity: " + entity;
        // Every onUpdating adds one occurrence, even for created entities, and each needs a
        // matching onUpdated. For example, two nested onUpdating calls need two onUpdated calls
        // before commit finds the counter empty.
        entitiesUpdateCounter.add(entity);

        if (createdEntities.contains(entity)) {
            // Если созданную сущность обновили, то считаем, что обновление выполнено. Создание же в базу произойдёт
            // с учётом всех изменений.
            return;
        }

        // Only the first onUpdating in this transaction registers the entity and takes the backup,
        // so the backup holds the state before any change.
        if (updatedEntities.add(entity)) {
            saveBackupIfNeeded(entity);
        }
    }

    @Override
    public void onUpdated(T entity) {
        assertChangesAllowed();
        final TransactionIsolationCheckMode mode = getTransactionIsolationCheckMode();

        // Updating a deleted entity is only logged under NONE, and processing then continues
        // below; LENIENT and STRICT throw.
        if (deletedEntities.contains(entity)) {
            String message = String.format("Attempt to update deleted entity: %s", entity);
            switch (mode) {
                case NONE:
                    if (LOG.isDebugEnabled()) LOG.debug(message);
                    break;
                case LENIENT:
                case STRICT:
                    throw new RestoException(message);
            }
        }
        final boolean created = createdEntities.contains(entity);
        final boolean updated = updatedEntities.contains(entity);

        // Multiset.remove drops a single occurrence, closing one open onUpdating.
        int oldCounter = entitiesUpdateCounter.count(entity);
        if (oldCounter != 0) {
            entitiesUpdateCounter.remove(entity);
        }
        else if (mode != TransactionIsolationCheckMode.STRICT && (created || updated)) {
            // Защита от двойного updating/updated.

            final Level level = (mode == TransactionIsolationCheckMode.LENIENT) ? Level.DEBUG : Level.TRACE;
            // An onUpdated with no open onUpdating, on an entity already created or updated here,
            // is tolerated outside STRICT: LENIENT logs at debug level and NONE at trace level.
            if (LOG.isEnabledFor(level)) {
                Pair<String, Integer> message = buildMessage(mode, created, updated, false, entity);
                // The exception carrying a stack trace is attached only while the count returned
                // for this error key stays at or below the limit.
                if (message.getSecondStrict() <= MAX_TRANSACTION_ISOLATION_ERROR_COUNT) {
                    LOG.log(level, message, new TransactionIsolationException(message.getFirstStrict()));
                }
                else {
                    LOG.trace(message);
                }
            }
        }
        else if (mode == TransactionIsolationCheckMode.NONE) {
            // Регистрируем в транзакции изменения, сделанные без вызова updating().
            if (!createdEntities.contains(entity) && updatedEntities.add(entity)) {

                // Reached only under NONE for an entity neither created nor updated here, that is,
                // changed with no onUpdating at all; the entity has just been registered as
                // updated.
                if (LOG.isDebugEnabled()) {
                    Pair<String, Integer> message = buildMessage(mode, created, updated, true, entity);
                    if (message.getSecondStrict() <= MAX_TRANSACTION_ISOLATION_ERROR_COUNT) {
                        LOG.debug(message, new TransactionIsolationException(message.getFirstStrict()));
                    }
                    else {
                        LOG.trace(message);
                    }
                }

                // Изменения сделаны без updating(), поэтому выключаем проверку бизнес-полей.
                entity.setBusinessFieldsCheckEnabled(false);
                // The backup is cloned from the entity as it is now, after the unannounced change,
                // so a rollback restores the changed state rather than the earlier one.
                saveBackupIfNeeded(entity);
            }
        }
        else {
            // The remaining cases throw: STRICT with no open onUpdating, or LENIENT for an entity
            // neither created nor updated here.
            throw new TransactionIsolationException(
                    buildMessage(mode, created, updated, false, entity).getFirstStrict());
        }
    }

    @NotNull
    private Pair<String, Integer> buildMessage(TransactionIsolationCheckMode mode, boolean created,
            boolean updated, boolean bumping, CachedEntity entity) {
        // The key joins the mode, the flags C, U and B (or _) and the simple class name. For
        // example, LENIENT, not created, updated, not bumping and class Order give
        // LENIENT:_U_:Order; the count put returns for that key decides how callers log.
        int count = entitiesIsolationErrorCounter.put(
                String.format("%s:%s%s%s:%s",
                        mode,
                        created ? "C" : "_",
                        updated ? "U" : "_",
                        bumping ? "B" : "_",
                        entity.getClass().getSimpleName()
                ),
                entity);
        // When an entity is both created and updated, the created text takes precedence.
        String message = String.format(
                "Update() called without calling updating() and transaction-isolation-check-mode=%s. " +
                        "%s. %s: %s",
                mode,
                created ? "Update of entity happen to be new" :
                        updated ? "Repeating update of entity" :
                                "Changes made to entity could not be rolled back if needed!",
                bumping ? "Bumping revision of entity" : "Entity",
                entity
        );
        return Pair.create(message, count);
    }

    @Override
    public void onDeleted(T entity) {
        assertChangesAllowed();
        // Deleting an entity created in this transaction cancels the creation, leaving nothing to
        // commit for it.
        boolean wasCreated = createdEntities.remove(entity);
        if (wasCreated) {
            // Если сущность была создана в текущей транзакции и уже удалена, при коммите её не надо ни добавлять ни удалять.
            return;
        }
        boolean added = deletedEntities.add(entity);
        assert added : "Entity was already deleted: " + entity;
        // Deletion supersedes an earlier update, and saveBackupIfNeeded keeps any backup taken by
        // onUpdating, so rollback restores the state from before that update.
        updatedEntities.remove(entity);
        saveBackupIfNeeded(entity);
    }

    protected void addUpdateInfo(T updatedEntity, ByValue<T> backupEntity) {
        assertChangesAllowed();
        // When merging a committed child's backup, the parent's own older backup wins and entities
        // created in the parent remain creations. A deleted entity gets the backup but stays
        // listed only as deleted.
        if (createdEntities.contains(updatedEntity) || backupEntities.containsKey(updatedEntity)) {
            return;
        }
        backupEntities.put(updatedEntity, backupEntity);
        if(!deletedEntities.contains(updatedEntity)) {
            updatedEntities.add(updatedEntity);
        }
    }


    private void saveBackupIfNeeded(T entity) {
        if (!createdEntities.contains(entity)) {
            //Если сущность создавалась в рамках транзакции, то для неё нельзя сохранить бэкап.
            //Поэтому необходимо проверять такие сущности.
            if (!backupEntities.containsKey(entity)) {
                // Сохраняем только первый бэкап. Промежуточные значения не сохраняем
                backupEntities.put(entity, ByValue.deepCloneAndWrap(entity));
            }
        }
    }

    @Override
    @NotNull
    public TransactionIsolationCheckMode getTransactionIsolationCheckMode() {
        // Throws NullPointerException until a mode is inherited from a parent or set explicitly.
        Objects.requireNonNull(this.transactionIsolationCheckMode,
                String.format("transaction-isolation-check-mode not set for transaction %s", this));
        return this.transactionIsolationCheckMode;
    }

    public void setTransactionIsolationCheckMode(@NotNull TransactionIsolationCheckMode mode) {
        this.transactionIsolationCheckMode = mode;
    }

    public boolean isRollbackOnly() {
        return rollbackOnly;
    }

    public void setRollbackOnly(boolean rollbackOnly) {
        this.rollbackOnly = rollbackOnly;
    }

    @Override
    @Nullable
    public T getNonCachedEntity(Guid guid) {
        TransactionImpl<T> transaction = this;
        // The loop searches this transaction and all its ancestors, including the root
        // transaction.
        while (transaction != null) {
            // containsKey is tested so the nearest transaction holding the id wins and the search
            // stops there.
            if(transaction.nonCachedEntities.containsKey(guid))
                return transaction.nonCachedEntities.get(guid);
            // The cast requires every ancestor to be a TransactionImpl.
            transaction = (TransactionImpl<T>) transaction.getParentTransaction();
        }
        return null;
    }

    @Nullable
    @Override
    public T putNonCachedEntity(T entity) {
        // Stores the entity by its id and returns the entity previously stored under that id in
        // this transaction, or null.
        return nonCachedEntities.put(entity.getId(), entity);
    }

    @Override
    public void putAllNonCachedEntities(@NotNull Map<Guid, T> entities) {
        nonCachedEntities.putAll(entities);
    }

    public void putAllNonCachedEntitiesToBumpRevision(@NotNull Set<T> entities) {
        nonCachedEntitiesToBumpRevision.addAll(entities);
    }

    public Set<T> getNonCachedEntitiesToBumpRevision() {
        return nonCachedEntitiesToBumpRevision;
    }

    /**
     * The created and updated sets are returned as the live mutable sets, while backup and deleted
     * come back as read-only views that still reflect later changes.
     */
    public Set<T> getCreatedEntities() {
        return createdEntities;
    }

    public Set<T> getUpdatedEntities() {
        return updatedEntities;
    }

    public Map<T, ByValue<T>> getBackupEntities() {
        return Collections.unmodifiableMap(backupEntities);
    }

    public Set<T> getDeletedEntities() {
        return Collections.unmodifiableSet(deletedEntities);
    }

    public Map<Guid, T> getNonCachedEntities() {
        return nonCachedEntities;
    }

    /**
     * Every updated entity also has a backup, so checking the created set and the backup keys
     * covers all new and changed entities; deleted ones are skipped.
     */
    private class EntityValidator implements TransactionCommitListener<T> {

        @NotNull private final ValidationProvider validator = RestoServiceLocator.get(ValidationProvider.class);

        public EntityValidator() {
        }

        @Override
        public void onCommit(Set<T> created, Map<T, ByValue<T>> backup, Set<T> deleted) {
            for (T entity : created) {
                validate(entity);
            }
            // Copying into an identity set keeps membership tests by object identity whatever set
            // the caller passes.
            deleted = new IdentityHashSet<>(deleted);
            for (T entity : backup.keySet()) {
                if (!deleted.contains(entity)) {
                    validate(entity);
                }
            }
        }

        void validate(T entity) {
            validator.validate(entity);
        }
    }

    @SuppressWarnings({"WeakerAccess", "unused"})
    protected class ObjectEventOnCommitListener implements TransactionCommitListener<T> {
        @Override
        public void onCommit(Set<T> created, Map<T, ByValue<T>> backup, Set<T> deleted) {

            for (T entity : created) {
                onCreated(entity);
            }
            for (Map.Entry<T, ByValue<T>> entry : backup.entrySet()) {
                addUpdateInfo(entry.getKey(), entry.getValue());
            }
            for (T entity : deleted) {
                onDeleted(entity);
            }
        }
    }

    /**
     * Groups entities by runtime class; used only to count entities per class for the rollback
     * log.
     */
    private static Multimap<Class<? extends CachedEntity>, CachedEntity> splitByClass(Iterable<? extends CachedEntity> entities) {
        Multimap<Class<? extends CachedEntity>, CachedEntity> map = HashMultimap.create();
        for (CachedEntity entity : entities) {
            map.put(entity.getClass(), entity);
        }
        return map;
    }

    @Override
    public String toString() {
        // identityHashCode distinguishes transaction instances in log output.
        return "TransactionImpl@" + System.identityHashCode(this) + '{' +
                "created: " + createdEntities.size() +
                ", updated: " + updatedEntities.size() +
                ", deleted: " + deletedEntities.size() +
                ", backup: " + backupEntities.size() +
                ", nonCached: " + nonCachedEntities.size() +
                ", nonCachedEntitiesToBumpRevision: " + nonCachedEntitiesToBumpRevision.size() +
                "} ";
    }
}
