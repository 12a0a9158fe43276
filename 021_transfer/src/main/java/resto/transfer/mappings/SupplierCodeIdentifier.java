/*
 * Identifies a supplier user by its non-blank code, which is also the string key. The creator
 * entity turns a User marked as a supplier into an identifier, and returns null for non-suppliers
 * or a blank code. add checks only that the string has text, and it returns the concrete type.
 * Equality and hashing use the code alone.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.db.PersistedEntity;
import resto.front.User;
import resto.transfer.MappingElement;

/**
 * По коду поставщика
 */
public class SupplierCodeIdentifier extends MappingIdentifier {

    private final String code;

    public SupplierCodeIdentifier(@NotNull String code) {
        this.code = code;
    }

    @NotNull
    static public MappingCreatorEntity getCreatorEntity() {
        return new MappingCreatorEntity() {
            @Override
            public MappingIdentifier entity2mappingIdentifierElement(PersistedEntity sourceEntity, MappingElement externalMapElement) {
                // Callers must pass a User, because the cast has no type check and any other
                // entity throws ClassCastException.
                User user = (User) sourceEntity;
                // Both conditions are required, so a supplier whose code is "  " yields null, and
                // so does a non-supplier with a valid code.
                if (user.isSupplier() && StringUtils.hasText(user.getCode()))
                    return new SupplierCodeIdentifier(user.getCode());

                return null;
            }
        };
    }

    /**
     * Returns SupplierCodeIdentifier rather than MappingIdentifier, so callers get the concrete
     * type without a cast.
     */
    @Nullable
    static public SupplierCodeIdentifier add(@Nullable String code)  {

        // Null, empty and whitespace-only codes give null.
        if (!StringUtils.hasText(code))
            return null;

        return new SupplierCodeIdentifier(code);
    }

    @Override
    public @NotNull String getKey() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SupplierCodeIdentifier that = (SupplierCodeIdentifier) o;

        return Objects.equal(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @Override
    public String toString() {
        return '['+code+']';
    }
}
