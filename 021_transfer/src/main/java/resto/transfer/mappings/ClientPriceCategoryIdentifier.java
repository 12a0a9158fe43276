/*
 * Identifies a client price category by its code. The constructor is private, so instances come
 * only from add, which takes a raw string, or from the creator of getCreatorEntity, which reads a
 * persisted category's code. Both give null when the code has no text. Equality, hashing and the
 * key all derive from the code, so identifiers from either source match.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.pricing.ClientPriceCategory;

public class ClientPriceCategoryIdentifier extends MappingIdentifier {
    private final String code;

    private ClientPriceCategoryIdentifier(@NotNull String code) {
        this.code = code;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        MappingCreatorEntity creator = (e, m) -> {
            ClientPriceCategory pc = (ClientPriceCategory)e;
            if (!StringUtils.hasText(pc.getCode())) {
                return null;
            } else {
                return new ClientPriceCategoryIdentifier(pc.getCode());
            }
        };

        return creator;
    }

    /**
     * Declared to return the base type, so callers get a MappingIdentifier rather than this class;
     * a blank code such as "" or " " gives null.
     */
    @Nullable
    public static MappingIdentifier add(@Nullable String code) {
        if (!StringUtils.hasText(code)) {
            return null;
        } else {
            return new ClientPriceCategoryIdentifier(code);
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
            ClientPriceCategoryIdentifier that = (ClientPriceCategoryIdentifier)o;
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
        return '[' + this.code + ']';
    }
}
