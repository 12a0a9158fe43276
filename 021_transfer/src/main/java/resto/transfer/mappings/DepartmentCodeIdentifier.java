/*
 * Identifies a department by its department id string. Instances exist only through add, which
 * takes a raw string, or through the creator from getCreatorEntity, which takes a persisted
 * department. Each yields null when the id is null, empty or whitespace. The key, equality and
 * hash all use that id, so the two routes produce matching identifiers.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.chain.corporation.DepartmentEntity;

public class DepartmentCodeIdentifier extends MappingIdentifier {
    private final String code;

    private DepartmentCodeIdentifier(@NotNull String code) {
        this.code = code;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        MappingCreatorEntity creator = (e, mappingElement) -> {
            DepartmentEntity department = (DepartmentEntity)e;
            // The entity is cast to DepartmentEntity without a check; a department whose id lacks
            // text maps to no identifier rather than to an empty key.
            return !StringUtils.hasText(department.getDepartmentId()) ? null : new DepartmentCodeIdentifier(department.getDepartmentId());
        };

        return creator;
    }

    @Nullable
    public static MappingIdentifier add(@Nullable String code) {
        if (!StringUtils.hasText(code)) {
            return null;
        } else {
            return new DepartmentCodeIdentifier(code);
        }
    }

    @Override
    @NotNull
    public String getKey() {
        return this.code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            DepartmentCodeIdentifier that = (DepartmentCodeIdentifier)o;
            return Objects.equal(this.code, that.code);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.code});
    }

    @Override
    public String toString() {
        return "[" + this.code + ']';
    }
}
