package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.db.PersistedEntity;
import resto.front.User;
import resto.transfer.MappingElement;

/**
 * По ИНН пользователя
 */
public class SupplierInnIdentifer extends MappingIdentifier {

    private final String inn;

    /**
     * Identifies a user by taxpayer identification number, which is also the string key. The
     * creator entity reads the number from any User without checking a supplier flag, and returns
     * null for non-User entities or a blank number. add applies the same blank check to a raw
     * string. Equality and hashing use the number alone.
     */
    public SupplierInnIdentifer(@NotNull String inn) {
        this.inn = inn;
    }

    @NotNull
    static public MappingCreatorEntity getCreatorEntity() {
        return new MappingCreatorEntity() {
            @Override
            public MappingIdentifier entity2mappingIdentifierElement(PersistedEntity sourceEntity, MappingElement externalMapElement) {
                // Unlike a plain cast, this check makes entities of other types yield null rather
                // than throw.
                if (sourceEntity instanceof User) {
                    User user = (User) sourceEntity;
                    // A null, empty or whitespace-only number means the user cannot be matched
                    // this way.
                    if (!StringUtils.hasText(user.getTaxpayerIdNumber())) {
                        return null;
                    }

                    return new SupplierInnIdentifer(user.getTaxpayerIdNumber());
                }
                return null;
            }
        };
    }


    @Nullable
    static public MappingIdentifier add(@Nullable String inn)  {

        if (!StringUtils.hasText(inn))
            return null;

        return new SupplierInnIdentifer(inn);
    }

    @Override
    public @NotNull String getKey() {
        // The key is the raw number exactly as stored, with no trimming or normalisation, so
        // values that differ only by spaces give different keys.
        return inn;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SupplierInnIdentifer that = (SupplierInnIdentifer) o;

        return Objects.equal(inn, that.inn);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(inn);
    }

    @Override
    public String toString() {
        return "["+ inn +"]";
    }
}
