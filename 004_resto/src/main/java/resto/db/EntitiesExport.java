/*
 * Bundles the result of an entity export into three insertion-ordered collections. These are an
 * id-keyed map of existing entities, an id-keyed map of referenced entities and a set of
 * deleted-entity records. Each public constructor copies its input into new LinkedHashMap and
 * LinkedHashSet instances, so later changes to the arguments do not reach the export. The getters,
 * however, return those internal collections themselves, so callers can still add to or remove
 * from them.
 */
package resto.db;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.deleted.DeletedEntityInfo;

public class EntitiesExport<T extends CachedEntity> {

    @NotNull
    private final Map<Guid, T> existingEntities;

    @NotNull
    private final Map<Guid, T> missingReferencedEntities;

    @NotNull
    private final Set<DeletedEntityInfo> deletedEntities;

    /**
     * Starts with all three collections empty.
     */
    protected EntitiesExport() {
        //noinspection RedundantTypeArguments
        existingEntities = new LinkedHashMap<Guid, T>();
        //noinspection RedundantTypeArguments
        missingReferencedEntities = new LinkedHashMap<Guid, T>();
        deletedEntities = new LinkedHashSet<DeletedEntityInfo>();
    }

    public EntitiesExport(@Nullable Collection<T> existingEntities,
                          @Nullable Collection<T> missingReferencedEntities,
                          @Nullable Collection<DeletedEntityInfo> deletedEntities) {
        this.existingEntities = new LinkedHashMap<Guid, T>();
        this.missingReferencedEntities = new LinkedHashMap<Guid, T>();
        this.deletedEntities = new LinkedHashSet<DeletedEntityInfo>();
        // A null collection is treated as empty rather than rejected.
        if (existingEntities != null) {
            existingEntities.stream().forEach(e -> {
                // Keyed by getId(), so two entities with the same id keep only the later one, at
                // the position where that id first appeared.
                T entity = this.existingEntities.put(e.getId(), e);
            });
        }
        if (missingReferencedEntities != null) {
            missingReferencedEntities.stream().forEach(e -> {
                T entity = this.missingReferencedEntities.put(e.getId(), e);
            });
        }
        if (deletedEntities != null) {
            // Duplicates among deleted records collapse according to DeletedEntityInfo's equals
            // and hashCode.
            this.deletedEntities.addAll(deletedEntities);
        }
    }

    /**
     * A call with three null literals matches both public constructors and does not compile, so
     * one argument needs a cast to pick a constructor.
     */
    @SuppressWarnings("ConstantConditions")
    public EntitiesExport(@NotNull Map<Guid, T> existingEntities,
                          @NotNull Map<Guid, T> missingReferencedEntities,
                          @NotNull Collection<DeletedEntityInfo> deletedEntities) {
        // Unlike the Collection constructor, this one rejects a null argument with an
        // IllegalArgumentException naming the parameter.
        if (existingEntities == null) { throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "existingEntities", "resto/db/EntitiesExport", "<init>")); }
        if (missingReferencedEntities == null) { throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "missingReferencedEntities", "resto/db/EntitiesExport", "<init>")); }
        if (deletedEntities == null) { throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "deletedEntities", "resto/db/EntitiesExport", "<init>")); }
        if (existingEntities == null) { throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "existingEntities", "resto/db/EntitiesExport", "<init>")); }
        if (missingReferencedEntities == null) { throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "missingReferencedEntities", "resto/db/EntitiesExport", "<init>")); }
        if (deletedEntities == null) { throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "deletedEntities", "resto/db/EntitiesExport", "<init>")); }
        this.existingEntities = new LinkedHashMap<Guid, T>();
        this.missingReferencedEntities = new LinkedHashMap<Guid, T>();
        this.deletedEntities = new LinkedHashSet<DeletedEntityInfo>();
        // putAll copies the entries, so the export keeps the source maps' iteration order but no
        // reference to the maps themselves.
        this.existingEntities.putAll(existingEntities);
        this.missingReferencedEntities.putAll(missingReferencedEntities);
        this.deletedEntities.addAll(deletedEntities);
    }

    @NotNull
    public Map<Guid, T> getExistingEntities() {
        Map<Guid, T> existingEntities = this.existingEntities;
        // Every constructor assigns a new collection to this final field, so this check and its
        // twins in the other getters cannot throw.
        if (existingEntities == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/db/EntitiesExport", "getExistingEntities"));
        }
        if (existingEntities == null) { throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/db/EntitiesExport", "getExistingEntities")); }
        return existingEntities;
    }

    @NotNull
    public Map<Guid, T> getMissingReferencedEntities() {
        Map<Guid, T> missingReferencedEntities = this.missingReferencedEntities;
        if (missingReferencedEntities == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/db/EntitiesExport", "getMissingReferencedEntities"));
        }
        if (missingReferencedEntities == null) { throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/db/EntitiesExport", "getMissingReferencedEntities")); }
        return missingReferencedEntities;
    }

    @NotNull
    public Set<DeletedEntityInfo> getDeletedEntities() {
        Set<DeletedEntityInfo> deletedEntities = this.deletedEntities;
        if (deletedEntities == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/db/EntitiesExport", "getDeletedEntities"));
        }
        if (deletedEntities == null) { throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/db/EntitiesExport", "getDeletedEntities")); }
        return deletedEntities;
    }

    /**
     * Sums the three counts without removing overlaps, so an id present in both maps counts twice.
     */
    public int size() {
        return existingEntities.size() + missingReferencedEntities.size() + deletedEntities.size();
    }

    @Override
    public String toString() {
        return String.format("EntitiesExport{existing: %s, referenced: %s, deleted: %s",
            existingEntities, missingReferencedEntities, deletedEntities);
    }
}
