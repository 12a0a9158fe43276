package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.db.PersistedEntity;
import resto.transfer.MappingConst;

/**
 * Identifies an entity by the external id that a mapping element of the transfer gives it; the
 * mapping class of the entity is part of the identifier, as the external ids of the kinds of
 * entities may repeat each other.
 */
public class EntityMappingElementIdentifier extends MappingIdentifier implements IMappingElementIdentifier {

    @NotNull
    private final Class<? extends PersistedEntity> mappingClass;
    @NotNull
    private final String externalId;

    private EntityMappingElementIdentifier(@NotNull Class<? extends PersistedEntity> cls, @NotNull String externalId) {
        // The class is stored as its mapping class, so equality compares mapping classes rather
        // than the classes passed in.
        this.mappingClass = MappingConst.getMappingClass(cls);
        this.externalId = externalId;
    }

    /**
     * A blank id gives null.
     */
    @Nullable
    public static MappingIdentifier add(@NotNull Class<? extends PersistedEntity> cls, @Nullable String externalId) {
        // hasText treats null, empty and whitespace-only ids alike.
        return StringUtils.hasText(externalId) ? new EntityMappingElementIdentifier(cls, externalId) : null;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        // Only an entity with a mapping element has this identifier.
        return (entity, element) -> element == null ? null : new EntityMappingElementIdentifier(entity.getClass(), element.getExternalElementId());
    }

    @NotNull
    @Override
    public String getKey() {
        // The key is the external id alone. Two identifiers with the same key can still differ by
        // mapping class.
        return externalId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so no subclass instance is ever equal to this one.
        if (o == null || getClass() != o.getClass()) return false;
        EntityMappingElementIdentifier that = (EntityMappingElementIdentifier) o;
        return mappingClass.equals(that.mappingClass) && externalId.equals(that.externalId);
    }

    @Override
    public int hashCode() {
        // The hash covers the same two fields as equals.
        return Objects.hashCode(mappingClass, externalId);
    }

    @Override
    public String toString() {
        return "[" + mappingClass.getSimpleName() + ", " + externalId + "]";
    }
}
