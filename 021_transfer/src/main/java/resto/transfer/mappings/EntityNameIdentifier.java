/*
 * Wraps a non-blank entity name as a mapping key, so two entities match when their names are
 * exactly equal. The creator yields a key only for a named entity whose name is not blank.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.db.LocalizableNamePersistedEntity;

/**
 * Identifies an entity by its name.
 */
public class EntityNameIdentifier extends MappingIdentifier {

    @NotNull
    private final String name;

    private EntityNameIdentifier(@NotNull String name) {
        this.name = name;
    }

    /**
     * A blank name gives null.
     */
    @Nullable
    public static MappingIdentifier add(@Nullable String name) {
        // A name of only whitespace counts as blank, so it never becomes a key.
        return StringUtils.hasText(name) ? new EntityNameIdentifier(name) : null;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        // Only named entities with a name have this identifier.
        return (entity, element) -> entity instanceof LocalizableNamePersistedEntity
                ? add(((LocalizableNamePersistedEntity) entity).getName()) : null;
    }

    @NotNull
    @Override
    public String getKey() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The comparison is exact: names that differ in case or spacing are different keys, and an
        // object of another class is never equal.
        return name.equals(((EntityNameIdentifier) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }

    @Override
    public String toString() {
        return "[" + name + "]";
    }
}
