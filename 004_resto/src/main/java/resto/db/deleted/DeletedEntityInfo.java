/*
 * Holds a deleted object's resolved class and id as an immutable value, compared by both fields.
 * It is built from a stored DeletedEntity by mapping the saved type name back to a class, or from
 * a live entity by first wrapping it in a temporary DeletedEntity; the function constant extracts
 * just the id.
 */
package resto.db.deleted;

import com.google.common.base.Function;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.metadata.ClassResolver;

public class DeletedEntityInfo {
    public static final Function<DeletedEntityInfo, Guid> FUNCTION_DELETED_ENTITY_ID = new Function<DeletedEntityInfo, Guid>() {
        @Override public Guid apply(DeletedEntityInfo input) {
            return input.deletedEntityId;
        }
    };

    @NotNull
    private final Class<? extends CachedEntity> entityType;
    @NotNull
    private final Guid deletedEntityId;

    @ConstructorWithoutArgs
    protected DeletedEntityInfo() {
        entityType = null;
        deletedEntityId = null;
    }

    public DeletedEntityInfo(@NotNull Class<? extends CachedEntity> entityType, @NotNull Guid deletedEntityId) {
        this.entityType = entityType;
        this.deletedEntityId = deletedEntityId;
    }

    @NotNull
    public Class<? extends CachedEntity> getEntityType() {
        return entityType;
    }

    @NotNull
    public Guid getDeletedEntityId() {
        return deletedEntityId;
    }

    public static DeletedEntityInfo fromDeletedEntity(DeletedEntity deletedEntity) {
        // asSubclass throws ClassCastException if the resolved class does not extend CachedEntity.
        Class<?> type = RestoServiceLocator.get(ClassResolver.class).forName(deletedEntity.getEntityType());
        return new DeletedEntityInfo(type.asSubclass(CachedEntity.class), deletedEntity.getDeletedEntityId());
    }

    public static DeletedEntityInfo fromCachedEntity(CachedEntity cachedEntity) {
        // The temporary record's generated id and timestamp are discarded; only its resolved type
        // name and the entity's id survive the round trip.
        return fromDeletedEntity(new DeletedEntity(cachedEntity, null));
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeletedEntityInfo)) return false;

        DeletedEntityInfo that = (DeletedEntityInfo) o;

        // Two infos are equal only when both the id and the class match; the same id under a
        // different class counts as a different object.
        if (!deletedEntityId.equals(that.deletedEntityId)) return false;
        if (!entityType.equals(that.entityType)) return false;

        return true;
    }

    @Override public int hashCode() {
        // Combines the same two fields as equals, so equal infos hash alike.
        int result = entityType.hashCode();
        result = 31 * result + deletedEntityId.hashCode();
        return result;
    }

    @Override public String toString() {
        return String.format("DeletedEntityInfo{%s[%s]}", entityType.getName(), deletedEntityId);
    }
}
