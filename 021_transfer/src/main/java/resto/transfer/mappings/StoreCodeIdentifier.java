/*
 * Identifies a store by its non-blank code, which also serves as the identifier's string key. The
 * creator entity takes the code from a Store and returns null for other entities or a blank code,
 * and add does the same blank check on a raw string. The constructor is protected, so code outside
 * the package and its subclasses obtains instances only through these two. Equality and hashing
 * use the code alone.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.store.Store;
import resto.db.PersistedEntity;
import resto.transfer.MappingElement;

/**
 * По коду точки
 */
public class StoreCodeIdentifier extends MappingIdentifier {

    private final String code;

    protected StoreCodeIdentifier(@NotNull String code) {
        this.code = code;
    }

    @NotNull
    static public MappingCreatorEntity getCreatorEntity() {
        return new MappingCreatorEntity() {
            @Override
            public MappingIdentifier entity2mappingIdentifierElement(PersistedEntity sourceEntity, MappingElement externalMapElement) {

                if (sourceEntity instanceof Store) {
                    Store store = (Store) sourceEntity;
                    String code = store.getCode();
                    // hasText rejects null, empty and whitespace-only codes, so such a store falls
                    // through to null.
                    if (StringUtils.hasText(code)) {
                        return new StoreCodeIdentifier(code);
                    }
                }
                return null;
            }
        };
    }

    @Nullable
    static public MappingIdentifier add(@Nullable String code)  {

        if (!StringUtils.hasText(code))
            return null;

        return new StoreCodeIdentifier(code);
    }

    @Override
    public @NotNull String getKey() {
        // The key is the code itself, so a store with code "S01" gets the key "S01".
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StoreCodeIdentifier that = (StoreCodeIdentifier) o;

        // Two identifiers with equal codes match even if they came from different Store objects.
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
