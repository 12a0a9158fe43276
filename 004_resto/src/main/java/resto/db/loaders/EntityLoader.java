/*
 * Basic persistence contract for one entity type: save, update, delete, merge and removal if
 * present, plus lookup of one entity by class and Guid or of all entities of a subclass.
 */
package resto.db.loaders;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Entity;
import resto.db.Guid;

/**
 * Загрузчик сущности
 *
 */
public interface EntityLoader<T extends Entity> {
    void save(@NotNull T entity);

    void update(@NotNull T entity);

    void delete(@NotNull T entity);

    <S extends T> S updateOrMerge(@NotNull S entity);

    void deleteIfExists(@NotNull T entity);

    /**
     * Загрузить сущность из базы
     */
    @Nullable
    <S extends T> S get(@NotNull Class<S> dataClass, @NotNull Guid id);


    <S extends T> Collection<S> getAll(@NotNull Class<S> dataClass);
}
