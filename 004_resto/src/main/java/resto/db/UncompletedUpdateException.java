package resto.db;

import com.google.common.collect.Multiset;

import org.jetbrains.annotations.NotNull;

/**
 * Транзакция завершается, а для части сущностей после onUpdating() не было вызова onUpdated().
 * The message lists those entities with their open update counts, taken when the exception is
 * made.
 */
public class UncompletedUpdateException extends TransactionIsolationException {

    public UncompletedUpdateException(@NotNull TransactionIsolationCheckMode mode, @NotNull Multiset<?> entitiesUpdateCounter) {
        // elementSet counts distinct entities, not open updates. One entity with two open updates
        // counts as 1 and prints as "e x 2".
        super(String.format("Update of %d entities was started but not completed (isolation check mode %s): %s",
                entitiesUpdateCounter.elementSet().size(), mode, entitiesUpdateCounter));
    }
}
