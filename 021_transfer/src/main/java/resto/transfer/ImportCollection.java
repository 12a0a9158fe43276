package resto.transfer;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.db.PersistedEntity;

/**
 * Imported entities of a class, saved together: merged with the entities that exist, or replacing
 * them (the others are then marked deleted).
 */
public class ImportCollection<T extends PersistedEntity> {

    @NotNull
    private final Class<T> entityClass;
    @NotNull
    private final Collection<? extends T> entities;
    private final boolean merge;

    public ImportCollection(@NotNull Class<T> entityClass, @NotNull Collection<? extends T> entities, boolean merge) {
        this.entityClass = entityClass;
        // The collection is kept, not copied, so changes to it before doImport are imported.
        this.entities = entities;
        this.merge = merge;
    }

    public void doImport(@NotNull ImportResolvingStrategy resolvingStrategy) {
        // The flag is inverted: a merging import keeps the entities it does not bring, and a
        // replacing one marks them deleted. The map of entities that saveImportedEntities returns
        // is dropped.
        resolvingStrategy.saveImportedEntities(entities, entityClass, !merge);
    }
}
