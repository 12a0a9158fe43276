package resto.db.loaders;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Сущность, которой нужно выполнить действия после загрузки из базы запросом (а не из кэша).
 */
public interface WithAfterLoad {

    /**
     * For entities read by a query; entities taken from the cache do not get this call.
     */
    void afterLoad();

    /**
     * Calls {@link #afterLoad()} when the object implements this interface; null and other
     * objects are left alone.
     */
    static void afterLoad(@Nullable Object entity) {
        if (entity instanceof WithAfterLoad) {
            ((WithAfterLoad) entity).afterLoad();
        }
    }

    /**
     * A null collection does nothing. Null elements and elements that are not WithAfterLoad are
     * skipped.
     */
    static void afterLoad(@Nullable Collection<?> entities) {
        if (entities != null) {
            for (Object entity : entities) {
                afterLoad(entity);
            }
        }
    }
}
