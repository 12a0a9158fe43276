package resto.db.loaders;

import org.jetbrains.annotations.NotNull;

import resto.db.Entity;

/**
 * Загрузчик сущности, напрямую взаимодействующий с базой
 */
public interface DbEntityLoader<T extends Entity> extends EntityLoader<T> {
    <S extends T> S mergeSaveOrUpdate(@NotNull S entity);
}
