/*
 * Creates and tracks cached entities by class and id, and records which of them have finished
 * initialization.
 */
package resto.db;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

public interface ConversionContext<TEntity extends Entity, TId> {

    public <T extends TEntity> T createCachedEntity(Class<T> cls, TId id);

    /**
     * Unlike createCachedEntity, this may return null.
     */
    @Nullable
    public <T extends TEntity> T getOrCreateCachedEntity(Class<T> cls, TId id);

    public boolean containsCachedEntity(Class<? extends TEntity> cls, TId id);

    public void assertContextIsValid();

    public void onInitialized(TEntity entity);

    /**
     * Lets a caller tell a fully read entity from one only created by id.
     */
    public boolean isInitialized(TEntity entity);

    /**
     * Возвращает коллекцию кэшированных сущностей данного контекста,
     * которые еще не были инициализированы.
     */
    public Collection<TEntity> getUninitializedEntities();

    void putCachedEntity(TEntity entity);
}
