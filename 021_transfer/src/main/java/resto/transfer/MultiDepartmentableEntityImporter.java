/*
 * Imports entities that can belong to several departments, merging each incoming entity with the
 * stored one of the same id and adjusting its department set around departmentEntity, the
 * department this import runs for. importEntities loads every stored entity of the class into a
 * map keyed by id and passes each incoming value to importEntity. importEntity chooses departments
 * and the deleted flag, saves with mergeSaveOrUpdate and fires a created, updated or failed event.
 * When asked, removeNotImported then detaches departmentEntity from stored, non-deleted entities
 * that were not in the import. departmentEntity must be set before importEntities runs, since new
 * entities and every department adjustment use it.
 */
package resto.transfer;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;

import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.MultiDepartmentable;
import resto.chain.corporation.MultiDepartmentableEntity;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.PersistedEntity;

@DataClass
public class MultiDepartmentableEntityImporter<TEntity extends PersistedEntity & MultiDepartmentableEntity> extends MappedEntityImporter<TEntity> {

    /**
     * Department this import applies to; new entities get it as their only department, and merging
     * adds it to or removes it from an existing department set.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DepartmentEntity departmentEntity = null;

    @ConstructorWithoutArgs
    public MultiDepartmentableEntityImporter () {
    }

    @Override
    protected void importEntities(@org.jetbrains.annotations.NotNull Class<TEntity> entityClass, @org.jetbrains.annotations.NotNull List<ByValue<TEntity>> entitiesToImport, boolean markNotImportedAsDeleted) {
        // For a class that is not a MultiDepartmentableEntity nothing is imported and no event is
        // fired.
        if (!MultiDepartmentableEntity.class.isAssignableFrom(entityClass)) {
            return;
        }

        Map<Guid, TEntity> existingEntities = getAllEntityMapping(entityClass);

        final HashSet<Guid> importedIds = Sets.newHashSet();
        for (final ByValue<TEntity> importingEntity : entitiesToImport) {
            // importEntity rethrows any RuntimeException, so one failure stops the remaining
            // entities and also skips removeNotImported.
            importedIds.add(importEntity(existingEntities, importingEntity));
        }

        if (markNotImportedAsDeleted)
            removeNotImported(existingEntities, importedIds);
    }

    private Guid importEntity(Map<Guid, TEntity> existingEntities, ByValue<TEntity> importingEntity) {
        String entityName = getEntityName(importingEntity.value());
        Guid id = importingEntity.value().getId();
        boolean contains = existingEntities.containsKey(id);
        try {
            if (contains) {
                TEntity existingEntity = existingEntities.get(importingEntity.value().getId());
                setCorrectDepartments(importingEntity.value(), existingEntity);
                // The merged entity stays deleted only if both the incoming and the stored copy
                // are deleted; for example, incoming deleted with stored active gives active, and
                // the deletion is carried by the department set instead.
                importingEntity.value().setDeleted(importingEntity.value().isDeleted() && existingEntity.isDeleted());
            } else {
                // A new entity is bound only to the current department.
                importingEntity.value().setDepartments(Sets.newHashSet(departmentEntity));
            }

            importingEntity.value().mergeSaveOrUpdate();
            if (contains) {
                fireImportEntityIfNeeded(ImportActionType.ENTITY_UPDATED, id, entityName);
            }
            else {
                // Adding the new id means a repeated id later in the same list takes the update
                // path, and the entity counts as imported for removeNotImported.
                existingEntities.put(id, importingEntity.value());
                fireImportEntityIfNeeded(ImportActionType.ENTITY_CREATED, id, entityName);
            }
            return id;
        }
        catch (RuntimeException e) {
            // The failure event is fired before the exception is passed on to the caller.
            fireImportEntityIfNeeded(ImportActionType.ENTITY_IMPORT_FAILED, id, entityName);
            throw e;
        }
    }


    /**
     * Gives an empty string for entities without a localizable name, so events always get a
     * non-null name.
     */
    private String getEntityName(@org.jetbrains.annotations.NotNull TEntity entity) {
        String entityName = "";
        if (entity instanceof LocalizableNamePersistedEntity)
            entityName = ((LocalizableNamePersistedEntity)entity).getName();

        return entityName;
    }

    /**
     * Case order matters: the first two branches replace the department set outright, and only the
     * last merges. For example, with a stored set {A, B}, an active stored entity and a deleted
     * incoming one, the flags differ, so the result is {A, B} without departmentEntity. If the
     * stored set is null and no earlier branch applies, the incoming departments are left as they
     * came.
     */
    private void setCorrectDepartments(@org.jetbrains.annotations.NotNull TEntity importingEntity, @org.jetbrains.annotations.NotNull TEntity existingEntity) {
        Set<DepartmentEntity> existingDepartmentEntities = ((MultiDepartmentable)existingEntity).getDepartments();
        // Если подразделение вошло с удаленными блюдами в БД 3
        if (!importingEntity.isDeleted() && existingEntity.isDeleted()) {
            importingEntity.setDepartments(Sets.newHashSet(departmentEntity));
        }
        // Если из БД 3 пришли удаленные блюда в подразделение, то нужно их привязать ко всем другим кроме.
        else if (existingDepartmentEntities == null && importingEntity.isDeleted() && !existingEntity.isDeleted()) {
            importingEntity.setDepartments(getAllDepartmentsExceptCurrent());
        }
        else if (existingDepartmentEntities != null) {
            // Copying keeps the stored entity's own set unchanged until the merged result is
            // saved.
            Set<DepartmentEntity> newDepartmentEntities = Sets.newHashSet(existingDepartmentEntities);
            if (importingEntity.isDeleted() == existingEntity.isDeleted()) {
                newDepartmentEntities.add(departmentEntity);
            }
            else {
                newDepartmentEntities.remove(departmentEntity);
            }

            importingEntity.setDepartments(newDepartmentEntities);
        }
    }

    /**
     * Reads the non-deleted departments and drops departmentEntity by equals, so the result names
     * every other active department.
     */
    private HashSet<DepartmentEntity> getAllDepartmentsExceptCurrent() {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        List<DepartmentEntity> allDepartments = entityManager.getAllNotDeletedCopy(DepartmentEntity.class);
        allDepartments.remove(departmentEntity);
        return Sets.newHashSet(allDepartments);
    }

    @org.jetbrains.annotations.NotNull
    private Map<Guid, TEntity> getAllEntityMapping(@org.jetbrains.annotations.NotNull Class<TEntity> entityClass) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        final Map<Guid, TEntity> existingEntities = Maps.newHashMap();
        for (TEntity entity : entityManager.getAll(entityClass))
            existingEntities.put(entity.getId(), entity);
        return existingEntities;
    }

    private void removeNotImported(@org.jetbrains.annotations.NotNull Map<Guid, TEntity> entityById, @org.jetbrains.annotations.NotNull Collection<Guid> importedIds) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Если подразделение удалено в БД 3, то у всех блюд, что не пришли из БД 3, подразделение следует удалить.
        entityManager.getAllNotDeletedCopy(DepartmentEntity.class);

        // Only stored entities that were not imported and are not already deleted are touched; the
        // entity itself is never marked deleted here.
        for (Map.Entry<Guid, TEntity> entry : entityById.entrySet()) {
            if (!importedIds.contains(entry.getKey()) && !entry.getValue().isDeleted()) {
                Set<DepartmentEntity> departments = ((MultiDepartmentable)entry.getValue()).getDepartments();
                // Если подразделение вошло, значит для этих блюд подразделение не удалено
                if (departments != null)
                    departments.remove(departmentEntity);
                // Если null, то подразделение из бд 3 не вошло. Удалено оно для этих блюд
                else
                    entry.getValue().setDepartments(getAllDepartmentsExceptCurrent());
                // The department set was changed in place or replaced, so the entity is written
                // back and reported as updated rather than deleted.
                entry.getValue().update();
                fireImportEntityIfNeeded(ImportActionType.ENTITY_UPDATED, entry.getKey(), getEntityName(entry.getValue()));
           }
        }
    }
}
