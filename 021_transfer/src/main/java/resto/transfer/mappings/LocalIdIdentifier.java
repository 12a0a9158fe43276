/*
 * Identifies a persisted entity by its integer local id. Identifiers come from an Integer, from a
 * string parsed by safeDecode, or from an entity's local id via the creator. Both add overloads
 * return null for missing or unparsable input. Equality, hashing and the key use the int alone.
 */
package resto.transfer.mappings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalIdIdentifier extends MappingIdentifier {
    private final int localId;

    private LocalIdIdentifier(int localId) {
        this.localId = localId;
    }

    @Nullable
    public static MappingIdentifier add(@Nullable Integer localId) {
        return localId == null ? null : new LocalIdIdentifier(localId);
    }

    @Nullable
    public static MappingIdentifier add(@Nullable String localIdStr) {
        // Blank or non-numeric text such as " " or "12a" decodes to null, so no identifier is
        // made; "42" gives key "42".
        Integer localId = safeDecode(localIdStr);
        return localId == null ? null : new LocalIdIdentifier(localId);
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        MappingCreatorEntity creator = (e, m) -> {
            return new LocalIdIdentifier(e.getLocalId());
        };

        return creator;
    }

    @Override
    @NotNull
    public String getKey() {
        return String.valueOf(this.localId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            LocalIdIdentifier that = (LocalIdIdentifier)o;
            return this.localId == that.localId;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // The id itself serves as the hash, which stays consistent with equals comparing the same
        // int.
        return this.localId;
    }

    public int getLocalId() {
        return this.localId;
    }
}
