package resto.db.upgrade;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.UpdatableConversionContext;
import resto.db.metadata.ClassesRegistry;

/**
 * The rows of the entity table as entity objects, for upgrade scripts that run before the entities
 * are loaded: read through the upgrade's {@link XMLEntityDao}, written back with the revision of
 * the upgrade transaction. References between the entities read by one DAO resolve to the same
 * objects.
 */
public class UpgradeEntityDao {

    @NotNull
    private final XMLEntityDao xmlDao;
    /**
     * The context is created with the DAO, so the EntityManager must already be in the service
     * locator. One context for the DAO's lifetime is what makes shared references resolve to the
     * same objects.
     */
    @NotNull
    private final UpdatableConversionContext conversionContext =
            UpdatableConversionContext.newInstance(RestoServiceLocator.get(EntityManager.class));

    public UpgradeEntityDao(@NotNull XMLEntityDao xmlDao) {
        this.xmlDao = xmlDao;
    }

    /**
     * The entities of the class and of its subclasses, the deleted ones too.
     */
    @NotNull
    public <T extends PersistedEntity> List<T> getAll(@NotNull Class<T> cls) {
        // The class's own type name comes first, and a type name listed twice is loaded once.
        Set<String> typeNames = new LinkedHashSet<>();
        typeNames.add(EntityRecord.getTypeName(cls));
        for (Class<?> subClass : RestoServiceLocator.get(ClassesRegistry.class).getSubClasses(cls)) {
            typeNames.add(EntityRecord.getTypeName(subClass));
        }
        List<T> result = new ArrayList<>();
        for (XMLEntity xmlEntity : xmlDao.loadAll(typeNames)) {
            // A row that deserializes to a class other than cls throws ClassCastException here.
            result.add(cls.cast(xmlEntity.getRecord().deserialize(conversionContext)));
        }
        return result;
    }

    @Nullable
    public <T extends PersistedEntity> T get(@NotNull Class<T> cls, @Nullable Guid id) {
        // A null id returns null without a lookup.
        if (id == null) {
            return null;
        }
        XMLEntity xmlEntity = xmlDao.tryLoad(id);
        return xmlEntity == null ? null : cls.cast(xmlEntity.getRecord().deserialize(conversionContext));
    }

    /**
     * The stored state of the entity that a reference points at; null for no reference.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends PersistedEntity> T get(@Nullable T reference) {
        // Only the reference's id is used. The result comes from the stored row, not from the
        // reference object's fields.
        return reference == null ? null : (T) get(PersistedEntity.class, reference.getId());
    }

    /**
     * The one entity of the class that is not deleted.
     */
    @NotNull
    public <T extends PersistedEntity> T getSingleton(@NotNull Class<T> cls) {
        T result = null;
        // Deleted entities are skipped. Zero live entities, or more than one, throw
        // RestoException.
        for (T entity : getAll(cls)) {
            if (!entity.isDeleted()) {
                if (result != null) {
                    throw RestoException.format("Too many singletons of type %s", cls.getSimpleName());
                }
                result = entity;
            }
        }
        if (result == null) {
            throw RestoException.format("No singletons of type %s", cls.getSimpleName());
        }
        return result;
    }

    /**
     * Writes the entity's state over its row.
     */
    public void update(@NotNull PersistedEntity entity) {
        // The whole record is rebuilt from the object's current state, so every property of the
        // object overwrites the row.
        xmlDao.update(XMLEntity.fromRecord(EntityRecord.createRecord(entity)));
    }

    /**
     * Marks the entity deleted.
     */
    public void delete(@NotNull PersistedEntity entity) {
        // The row stays, and the object passed in is marked deleted as well.
        entity.setDeleted(true);
        update(entity);
    }
}
