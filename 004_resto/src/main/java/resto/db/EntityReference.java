/*
 * Refers to a cached entity by its class and Guid only. On each get() it looks the entity up again
 * through the EntityManager from RestoServiceLocator, so callers see whatever instance the manager
 * holds now rather than a stale copy.
 */
package resto.db;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;

/**
 * Храним только ID. Гарантирует, что сущность всегда актуальна
 * (получается из {@link #get()} каждый раз через EntityManager).
 */
public class EntityReference<T extends CachedEntity> {
    private final Class<? extends T> cls;
    private final Guid id;

    @SuppressWarnings("unused")
    private EntityReference() {
        this.cls = null;
        this.id = null;
    }

    /**
     * The class comes from TypesUtil.getDataClass and the id from getId, both read once here.
     */
    public EntityReference(T entity) {
        //noinspection unchecked
        this(TypesUtil.<T>getDataClass(entity), entity.getId());
    }

    public EntityReference(@NotNull Class<? extends T> cls, @NotNull Guid id) {
        this.cls = cls;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    public @NotNull T get() {
        return (T) RestoServiceLocator.get(EntityManager.class).getStrict(cls, id);
    }

    public static <T extends CachedEntity> EntityReference<T> create(T entity) {
        return new EntityReference<>(entity);
    }

    public static @Nullable <T extends CachedEntity> T resolve(@Nullable EntityReference<T> reference) {
        // A null reference resolves to null without touching the EntityManager.
        return reference != null ? reference.get() : null;
    }
}
