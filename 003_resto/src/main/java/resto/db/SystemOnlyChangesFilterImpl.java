package resto.db;

import java.util.Arrays;

import resto.core.RestoCoreProperties;
import resto.replication.Replicatable;
import resto.utils.reflect.ReflectionUtil;

/**
 * The filter of the entities of this server: their system fields are those that the entity
 * manager sets on every change, the revision and the node that made the change
 * ({@link CachedEntity}) and the date of the change ({@link PersistedEntity}).
 */
public class SystemOnlyChangesFilterImpl extends SystemOnlyChangesFilter {

    public SystemOnlyChangesFilterImpl(AbstractMemoryEntityManager em, RestoCoreProperties restoProperties) {
        // Each field is looked up on the class that declares it. "modified" is named by a string
        // here, so renaming that field means changing this too.
        super(em, restoProperties, Arrays.asList(
                ReflectionUtil.getDeclaredField(CachedEntity.class, Replicatable.REVISION_FIELD_NAME),
                ReflectionUtil.getDeclaredField(CachedEntity.class, Replicatable.LAST_MODIFY_NODE_ID_FIELD_NAME),
                ReflectionUtil.getDeclaredField(PersistedEntity.class, "modified")));
    }
}
