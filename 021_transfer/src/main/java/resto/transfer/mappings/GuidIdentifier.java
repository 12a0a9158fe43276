/*
 * Identifies any persisted entity by its Guid. add wraps a possibly null Guid and returns null for
 * null. The creator from getCreatorEntity wraps the entity's own id without looking at its type.
 * Equality and hashing use the Guid, and getKey is its string form.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

public class GuidIdentifier extends MappingIdentifier {
    @NotNull
    private Guid guid;

    public GuidIdentifier(@NotNull Guid guid) {
        this.guid = guid;
    }

    @Nullable
    public static MappingIdentifier add(@Nullable Guid guid) {
        return guid == null ? null : new GuidIdentifier(guid);
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        MappingCreatorEntity creator = (e, m) -> {
            // Unlike the code-based creators, this one accepts any entity type and returns a new
            // identifier built from whatever getId gives, never null.
            return new GuidIdentifier(e.getId());
        };

        return creator;
    }

    @Override
    @NotNull
    public String getKey() {
        return this.guid.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            GuidIdentifier that = (GuidIdentifier)o;
            return Objects.equal(this.guid, that.guid);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(new Object[]{this.guid});
    }

    @Override
    public String toString() {
        return "[" + this.guid + "]";
    }
}
