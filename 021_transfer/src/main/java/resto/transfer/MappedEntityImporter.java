/*
 * Extends entity import so that queued mapping elements are saved after the entities themselves.
 */
package resto.transfer;

import com.google.common.collect.Lists;

import java.util.ArrayList;

import org.hibernate.validator.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.PersistedEntity;

/**
 * Импорт таблицы, где хранится mapping внешней сущности
 */
@DataClass
public abstract class MappedEntityImporter<TEntity extends PersistedEntity> extends EntityImporter<TEntity> {
    /**
     * Mapping elements to persist after the entity import finishes.
     */
    @NotNull
    private final ArrayList<MappingElement> newMappingElements = Lists.newArrayList();

    @Override
    public void importData(boolean markNotImportedAsDeleted) throws Exception {
        // Entities are imported before their mappings are written.
        super.importData(markNotImportedAsDeleted);
        importMapping();
    }

    protected void importMapping() {
        // Saves each queued element in list order through the EntityManager.
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (MappingElement mappingElement : this.newMappingElements) {
            em.save(mappingElement);
        }
    }
}
