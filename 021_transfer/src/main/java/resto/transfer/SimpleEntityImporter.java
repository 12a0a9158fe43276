/*
 * Imports entities of one class by id, with no department handling. Each incoming value is saved
 * with mergeSaveOrUpdate, and then a created or updated event is fired, depending on whether its
 * id was already stored. An entity that arrives deleted is also marked deleted and reported. When
 * markNotImportedAsDeleted is set, every stored entity whose id did not come in is marked deleted
 * afterwards.
 */
package resto.transfer;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PersistedEntity;

@DataClass
public class SimpleEntityImporter<TEntity extends PersistedEntity>
        extends MappedEntityImporter<TEntity> {
    @Override
    protected void importEntities(final Class<TEntity> entityClass, final List<ByValue<TEntity>> entitiesToImport,
                                  final boolean markNotImportedAsDeleted) {
        // Map of all stored entities by id; new ids are added during the loop, so a duplicate id
        // later in the list counts as an update.
        final Map<Guid, TEntity> entityById = Maps.newHashMap();
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        for (TEntity entity : entityManager.getAll(entityClass))
            entityById.put(entity.getId(), entity);

        final Map<Guid, TEntity> importedById = Maps.newHashMap();
        for (ByValue<TEntity> entityWrp : entitiesToImport) {
            String entityName = "";
            if (entityWrp.value() instanceof LocalizableNamePersistedEntity)
                entityName = ((LocalizableNamePersistedEntity)entityWrp.value()).getName();
            Guid id = (entityWrp.value()).getId();
            try {
                entityWrp.value().mergeSaveOrUpdate();
                if (entityById.containsKey(id))
                    fireImportEntityIfNeeded(ImportActionType.ENTITY_UPDATED, id, entityName);
                else {
                    entityById.put(id, entityWrp.value());
                    fireImportEntityIfNeeded(ImportActionType.ENTITY_CREATED, id, entityName);
                }
                // For a new id the map holds the incoming object, for an existing id it holds the
                // stored one; that object is what gets marked, after the created or updated event
                // has already fired.
                if (entityWrp.value().isDeleted()) {
                    entityById.get(id).markDeleted();
                    fireImportEntityIfNeeded(ImportActionType.ENTITY_DELETED, id, entityName);
                }
                // Stores the entity as re-read after saving; deleteNotImported uses only the keys
                // of this map.
                importedById.put(id, entityManager.get(entityClass, entityWrp.value().getId()));
            }
            catch (RuntimeException e) {
                // проблемы с импортом. Надо разбираться
                fireImportEntityIfNeeded(ImportActionType.ENTITY_IMPORT_FAILED, id, entityName);
                // Rethrowing stops the loop, so later entities and the deletion pass are skipped.
                throw e;
            }
        }

        if (markNotImportedAsDeleted)
            deleteNotImported(entityById, importedById);
    }

    /**
     * Marks deleted and reports every entity in entityById whose id is absent from importedById;
     * the entity's current deleted state is not checked.
     */
    private void deleteNotImported(final Map<Guid, TEntity> entityById, final Map<Guid, TEntity> importedById) {
        for (Map.Entry<Guid, TEntity> guidPersistedEntityEntry : entityById.entrySet()) {
            if (!importedById.containsKey(guidPersistedEntityEntry.getKey())) {
                guidPersistedEntityEntry.getValue().markDeleted();
                String entityName = "";
                if (guidPersistedEntityEntry.getValue() instanceof LocalizableNamePersistedEntity)
                    entityName = ((LocalizableNamePersistedEntity)guidPersistedEntityEntry.getValue()).getName();
                fireImportEntityIfNeeded(ImportActionType.ENTITY_DELETED, guidPersistedEntityEntry.getKey(), entityName);
            }
        }
    }
}
