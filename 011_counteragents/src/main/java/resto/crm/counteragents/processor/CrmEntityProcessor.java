/*
 * Applies a batch of wrapped entity changes to stored entities. Subclasses supply the wrappers
 * through getRelatedWrappers and the entity-specific work through updateBySpecific. For each
 * wrapper, saveOrUpdateBySpecific finds the stored original and clears its deleted flag if the
 * action is SAVE_OR_UPDATE. It then creates or updates the entity, applies the specific update,
 * fires the created or updated hook, and soft-deletes the entity last if the action is DELETE.
 * processDeletionInternal only soft-deletes originals that already exist.
 */
package resto.crm.counteragents.processor;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.core.EntityUtil;
import resto.db.ByValue;
import resto.db.PersistedEntity;

/**
 * Базовый класс для создания обработчиков сущностей интегрированных со службами дисконт-системы.
 */
public abstract class CrmEntityProcessor<T extends PersistedEntity, W extends AbstractEnityWrapper<T>> {

    /**
     * Обрабатываем изменение сущности.
     */
    protected void processSaveOrUpdateInternal() {
        for (W wrapper : getRelatedWrappers()) {
            saveOrUpdateBySpecific(wrapper);
        }
    }

    /**
     * Обрабатываем удаление сущности.
     */
    protected void processDeletionInternal() {
        for (final W wrapper : getRelatedWrappers()) {
            // A wrapper with no stored original is skipped, so deletion never creates anything.
            final T originalEntity = EntityUtil.getOriginalEntity(wrapper.getEntity());
            if (originalEntity != null) { 
                deleteEntity(originalEntity);
            }
        }
    }

    protected void deleteEntity(@NotNull T savedEntity) {
        // Because of this guard, fireDeleted runs only when the flag actually changes from
        // not-deleted to deleted, and a repeat call does nothing.
        if (!savedEntity.isDeleted()) {
            savedEntity.setDeleted(true);
            fireDeleted(savedEntity);
        }
    }

    protected void undoDelete(@NotNull T savedEntity) {
        // Restoring fires no hook.
        savedEntity.setDeleted(false);
    }

    /**
     * Возвращает коллекцию, описывающий действия которые необходимо совершить с сохранненой сущностью.
     * @return - коллекция описывающих действия
     */
    @NotNull
    protected abstract Collection<W> getRelatedWrappers();

    /**
     * Создает или обновляет сущность по оболочке и заполняет данные, специфичные для сущности.
     * @param wrapper оболочка сущности.
     */
    public void saveOrUpdateBySpecific(@NotNull W wrapper) {
        T originalEntity = EntityUtil.getOriginalEntity(wrapper.getEntity());
        // originalEntity only picks the path. Both paths take the wrapped ByValue as the new
        // state.
        T newOrUpdatedEntity = createOrUpdateEntity(originalEntity, wrapper.getEntity(), wrapper);

        //обновляем доменные данные о сущности у себя.
        updateBySpecific(newOrUpdatedEntity, wrapper);

        // Which event fires depends on whether an original existed, not on the action type. For
        // example, a DELETE wrapper with no stored original fires created and then deleted.
        fireEvents(originalEntity, newOrUpdatedEntity);

        // IGNORE and DELETE wrappers are still created or updated above. Only the deleted flag is
        // handled differently.
        if (wrapper.getActionType() == CrmModificationType.DELETE) {
            deleteEntity(newOrUpdatedEntity);
        }
    }

    protected abstract void updateBySpecific(@NotNull T savedEntity, @NotNull W wrapper);

    private void fireEvents(T originalEntity, T newEntity) {
        if (originalEntity == null) {
            fireCreated(newEntity);
        } else {
            fireUpdated(newEntity);
        }
    }

    @NotNull
    private T createOrUpdateEntity(T originalEntity, @NotNull ByValue<T> newEntity, @NotNull W wrapper) {
        // Only SAVE_OR_UPDATE clears the flag, so a deleted original under IGNORE is updated but
        // stays deleted.
        if (originalEntity != null && wrapper.getActionType() == CrmModificationType.SAVE_OR_UPDATE) {
            undoDelete(originalEntity);
        }
        return originalEntity == null ? createNewEntity(newEntity) : updateSavedEntity(newEntity);
    }

    @NotNull
    protected T createNewEntity(ByValue<T> newEntity) {
        return EntityUtil.saveEntity(newEntity);
    }

    @NotNull
    protected T updateSavedEntity(@NotNull ByValue<T> newEntity) {
        return EntityUtil.updateEntity(newEntity);
    }

    /**
     * The hooks do nothing by default. Subclasses override them to react.
     */
    protected void fireUpdated(T entity) {
    }

    protected void fireCreated(T entity) {
    }

    protected void fireDeleted(T entity) {
    }
}
