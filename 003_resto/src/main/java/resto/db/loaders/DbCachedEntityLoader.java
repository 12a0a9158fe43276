package resto.db.loaders;

import java.util.Collection;

import org.hibernate.Session;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.TypesUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.TypedCriteria;

/**
 * Загрузчик кэшируемых (не XML) сущностей для работы напрямую с базой: все операции выполняются
 * в Hibernate-сессии текущего потока, entities attached to it are written on flush.
 */
public class DbCachedEntityLoader implements DbEntityLoader<CachedEntity> {

    @NotNull
    private static Session getSession() {
        // Every operation uses the session open in the current thread, so there must be one.
        return HibernateSession.get();
    }

    @Override
    public void save(@NotNull CachedEntity entity) {
        getSession().save(entity);
    }

    @Override
    public void update(@NotNull CachedEntity entity) {
        getSession().update(entity);
    }

    @Override
    public void delete(@NotNull CachedEntity entity) {
        getSession().delete(entity);
    }

    /**
     * @return the session's instance with the entity's state
     */
    @SuppressWarnings("unchecked")
    @Override
    public <S extends CachedEntity> S updateOrMerge(@NotNull S entity) {
        // merge copies the state onto the session's instance and returns it; the argument itself
        // stays detached.
        return (S) getSession().merge(entity);
    }

    @Override
    public void deleteIfExists(@NotNull CachedEntity entity) {
        // Loads by data class and id. No row means nothing to do; otherwise the session's own
        // instance is deleted, so the argument need not be attached.
        Object existing = getSession().get(TypesUtil.getDataClass(entity), entity.getId());
        if (existing != null) {
            getSession().delete(existing);
        }
    }

    @Nullable
    @Override
    public <S extends CachedEntity> S get(@NotNull Class<S> dataClass, @NotNull Guid id) {
        return HibernateUtil.getById(dataClass, id);
    }

    @Override
    public <S extends CachedEntity> Collection<S> getAll(@NotNull Class<S> dataClass) {
        return TypedCriteria.forClass(dataClass).list();
    }

    /**
     * Saves an entity not stored yet; otherwise copies it into the stored one.
     *
     * @return the entity itself when saved, else the session's instance
     */
    @Override
    public <S extends CachedEntity> S mergeSaveOrUpdate(@NotNull S entity) {
        // Checked first so that a new entity is saved as the caller's own object; merge would
        // return a separate copy.
        Object existing = getSession().get(TypesUtil.getDataClass(entity), entity.getId());
        if (existing == null) {
            save(entity);
            return entity;
        }
        return updateOrMerge(entity);
    }
}
