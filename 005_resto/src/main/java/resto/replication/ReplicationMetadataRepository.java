package resto.replication;

import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.PersistedEntity;
import resto.db.TypesUtil;
import resto.db.metadata.ClassesRegistry;

/**
 * What the replication between the servers of a chain carries: the entities kept as XML in the
 * entity table, with everything their fields hold.
 */
public class ReplicationMetadataRepository {

    /**
     * The replicated entity classes: the persisted entities of the registry that are kept in the
     * entity table (not in tables of their own).
     */
    @NotNull
    public Set<Class<?>> getReplicationClasses() {
        Set<Class<?>> result = new LinkedHashSet<>();
        for (Class<?> cls : RestoServiceLocator.get(ClassesRegistry.class).getClasses()) {
            // All three must hold: a persisted entity, a data class, and not persisted by
            // Hibernate.
            if (PersistedEntity.class.isAssignableFrom(cls) && TypesUtil.isDataClass(cls) && !TypesUtil.isHibernatePersisted(cls)) {
                result.add(cls);
            }
        }
        return result;
    }

    /**
     * The data classes that take part in the replication: the replicated entity classes and the
     * persisted entities that their fields reference, directly or through other such classes.
     */
    @NotNull
    public Set<Class<?>> buildAllParticipatingDataClasses() {
        Set<Class<? extends PersistedEntity>> classes = new LinkedHashSet<>();
        for (Class<?> cls : getReplicationClasses()) {
            classes.add(cls.asSubclass(PersistedEntity.class));
        }
        // Grows the set with the classes its members reference.
        EntityUtil.addReferencedClasses(classes, PersistedEntity.class);
        // Referenced classes that are not data classes are dropped after the references are added,
        // not before.
        classes.removeIf(cls -> !TypesUtil.isDataClass(cls));
        // A copy typed as Class<?>, in insertion order.
        return new LinkedHashSet<>(classes);
    }
}
