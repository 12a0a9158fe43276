package resto.db;

import java.util.HashSet;
import java.util.Set;

import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * Кеш сущностей, уже встреченных при сериализации иерархии Entity. Позволяет избежать зацикливаний и
 * повторений: {@link #add} возвращает false, если сущность с таким guid уже была добавлена.
 */
public class InternalEntitiesCache<T extends Entity> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final Set<T> entities = CollectionsUtil.newWeakHashSet();
    private final Set<Guid> entitiesIds = new HashSet<>();

    public boolean add(T entity) {
        boolean objAdded = entities.add(entity);
        boolean idAdded = entitiesIds.add(entity.getId());
        if (!objAdded && idAdded) {
            throw Exceptions.illegalState("Entity of %s was reused with different guid: %s", entity.getClass(), entity.getId());
        }
        // false means this id was already written, so the caller should not write it again.
        return idAdded;
    }

}
