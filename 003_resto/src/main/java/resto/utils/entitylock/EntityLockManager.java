package resto.utils.entitylock;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import resto.db.Entity;
import resto.db.Guid;

/**
 * Advisory locks on entities ({@link EntityLockingRequired}) held for the duration of one request.
 */
public interface EntityLockManager {

    /**
     * Locks the given ids of entities of the class for the current request. Fails with
     * {@link RestoLockedException} as soon as one of them is held by another request.
     */
    void lockAll(@NotNull Class<?> cls, @NotNull Collection<Guid> ids);

    /**
     * Runs body, retrying it when it fails on locks held by other requests; every lock taken by the
     * body is released when it ends. A timeout of zero or less means the default one.
     */
    <V> V callRetry(long waitTimeoutMillis, @NotNull Supplier<V> body);

    /**
     * Locks the entities class by class, in the order the classes first occur in the collection.
     */
    default void lockAllEntities(@NotNull Collection<? extends Entity> entities) {
        // LinkedHashMap keeps classes in first-seen order, so the locking order follows the
        // collection, not hash order.
        Map<Class<?>, List<Guid>> idsByClass = new LinkedHashMap<>();
        for (Entity entity : entities) {
            // Grouped by runtime class, so subclasses form their own groups; duplicate ids are
            // passed on as given.
            idsByClass.computeIfAbsent(entity.getClass(), $ -> Lists.newArrayList()).add(entity.getId());
        }
        // If lockAll throws for one class, the classes after it are not locked.
        idsByClass.forEach(this::lockAll);
    }
}
