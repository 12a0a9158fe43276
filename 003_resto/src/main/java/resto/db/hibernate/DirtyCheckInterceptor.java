package resto.db.hibernate;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.hibernate.EntityMode;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.persister.entity.EntityPersister;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.Guid;
import resto.db.TypesUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Hibernate Interceptor, позволяющий адаптировать условия детектирования "грязных" полей с целью
 * их обновления в СУБД.
 * <br><br>
 * Используется для поддержки Dynamic Updates.
 */
public class DirtyCheckInterceptor extends DefaultHibernateInterceptor {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Для выполнения рефлексивных преобразований: получения предыдущего состояния сущности.
     */
    private final SessionFactoryImplementor sessionFactory;

    /**
     * Если true, признак "грязности" поля {@code revision} будет равен значению признака "грязности" остальных полей.
     */
    private final boolean revisionAlwaysDirty;

    /**
     * Кэш оригинальных сущностей. Ключом является {@code id} сущности, а значением - её
     * начальная (до изменений) копия.
     */
    private final Map<Guid, CachedEntity> backups;

    public DirtyCheckInterceptor(
            boolean revisionAlwaysDirty,
            @Nullable Map<Guid, CachedEntity> backups
    ) {
        // Never read-only, so the plain fall-back dirty check of the base class is not used here.
        super(false);
        this.sessionFactory = (SessionFactoryImplementor) RestoServiceLocator.get(HibernateConfiguration.class).getSessionFactory();
        this.revisionAlwaysDirty = revisionAlwaysDirty;
        // A null backup map is treated as empty, so there are no previous-state reconstructions
        // and every property is marked dirty when Hibernate has no previous state.
        this.backups = backups == null ? Collections.emptyMap() : backups;
    }

    @Override
    @Nullable
    public int[] findDirty(Object entity, Serializable id, Object[] currentState, @Nullable Object[] previousState,
                           String[] propertyNames, Type[] types) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Detecting dirty properties of %s", entity));
        }

        // A null previous state means Hibernate has no snapshot, which is typical of a detached
        // entity being updated.
        if (previousState == null) {
            Class<?> dataClass = TypesUtil.getDataClass(entity);

            if (entity instanceof CachedEntity && TypesUtil.isDynamicUpdatesEnabled(dataClass)
                    && backups.containsKey(((CachedEntity) entity).getId())) {
                // Пытаемся восстановить предыдущее состояние сущности.
                // Впоследствии на основе этих данных найдем "грязные" поля.

                CachedEntity backup = backups.get(((CachedEntity) entity).getId());

                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("Reconstructing previous state of entity %s: %s", entity, backup));
                }

                EntityPersister entityPersister = sessionFactory.getEntityPersister(dataClass.getName());
                // The pre-change backup copy is turned into a property array in Hibernate's
                // property order, so it lines up index by index with currentState.
                Object[] assumedPreviousState = entityPersister.getPropertyValues(backup, EntityMode.POJO);

                return findDirtyStrict(entity, currentState, assumedPreviousState, propertyNames);
            } else {
                // предыдущее состояние неизвестно, маркируем все поля как "грязные"

                int[] dirtyProperties = new int[propertyNames.length];
                int dirtyCount = 0;
                // Fills 0..n-1, so every property is dirty; an entity with no properties returns
                // null.
                for (int i = 0; i < dirtyProperties.length; i++) {
                    dirtyProperties[dirtyCount++] = i;
                }

                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("Previous state is null. All properties are marked as dirty on %s",
                        entity));
                }

                return dirtyCount > 0 ? Arrays.copyOf(dirtyProperties, dirtyCount) : null;
            }
        } else {
            return findDirtyStrict(entity, currentState, previousState, propertyNames);
        }
    }

    @Nullable
    private int[] findDirtyStrict(Object entity, Object[] currentState, @NotNull Object[] previousState,
            String[] propertyNames) {
        
        int[] dirtyProperties = new int[propertyNames.length];
        int dirtyCount = 0;
        int revisionIndex = -1;

        // Неизменённое поле {@code revision} запоминается отдельно: при {@code revisionAlwaysDirty} оно добавляется
        // к "грязным" полям, если изменились какие-либо другие поля.
        for (int i = 0; i < currentState.length; i++) {
            String propertyName = propertyNames[i];

            // A persistent collection can change in place while its reference stays equal, so its
            // own dirty flag is checked as well as equality.
            if ((currentState[i] instanceof PersistentCollection && ((PersistentCollection) currentState[i]).isDirty())
                    || !Objects.equal(currentState[i], previousState[i])) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("Property '%s' is marked as dirty for %s", propertyName, entity));
                }

                dirtyProperties[dirtyCount++] = i;
            } else if ("revision".equals(propertyName)) {
                // Найден индекс {@code revision}.
                // Возможно, далее он будет добавлен в список изменений
                revisionIndex = i;
            }
        }

        // The unchanged revision is added only when something else changed, so an entity with no
        // changes still yields an empty array and no update.
        if (revisionAlwaysDirty && dirtyCount > 0 && revisionIndex >= 0) {
            // Включаем {@code revision} в список "грязных" полей.
            dirtyProperties[dirtyCount++] = revisionIndex;

            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("Revision property is marked as dirty for %s", entity));
            }
        }

        if (LOG.isTraceEnabled() && dirtyCount == 0) {
            LOG.trace(String.format("No dirty properties found for %s", entity));
        }

        // An empty array, not null, when nothing changed; it is the result findDirty passes back
        // to Hibernate.
        return Arrays.copyOf(dirtyProperties, dirtyCount);
    }
}
