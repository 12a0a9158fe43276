/*
 * Contract for a transaction over entities of type T that also receives object events. It can
 * create inner transactions and report its parent, commit or close, and register listeners to run
 * before or after commit. It also carries a rollback-only flag and an isolation check mode, and
 * stores non-cached entities looked up by Guid.
 */
package resto.db;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Transaction<T> extends ObjectEventListener<T> {
    @NotNull
    Transaction<T> createInnerTransaction();

    @Nullable
    Transaction<T> getParentTransaction();

    void commit();

    void close(ObjectEventListener<T> listener);

    void addBeforeCommitListener(TransactionCommitListener<T> listener);

    void removeBeforeCommitListener(TransactionCommitListener<T> listener);

    void addAfterCommitListener(TransactionCommitListener<T> listener);

    void removeAfterCommitListener(TransactionCommitListener<T> listener);

    boolean isRollbackOnly();

    void setRollbackOnly(boolean rollbackOnly);

    @NotNull
    TransactionIsolationCheckMode getTransactionIsolationCheckMode();

    void setTransactionIsolationCheckMode(TransactionIsolationCheckMode mode);

    @Nullable
    T getNonCachedEntity(Guid id);

    @Nullable
    T putNonCachedEntity(T value);

    void putAllNonCachedEntities(@NotNull Map<Guid, T> map);

    void putAllNonCachedEntitiesToBumpRevision(@NotNull Set<T> entities);
}
