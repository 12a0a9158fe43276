/*
 * Identifies an accounting category by its text code so it can be matched during a transfer. The
 * creator from getCreatorEntity reads the code off a persisted category, and add builds the same
 * identifier from a raw string. Both return null for a blank code. Equality and hashing use the
 * code alone, so identifiers built either way compare equal.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.back.store.AccountingCategory;

public class AccountingCategoryByCode extends MappingIdentifier {
    private final String code;

    public AccountingCategoryByCode(@NotNull String code) {
        this.code = code;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        // The lambda ignores the mapping element and casts the entity without a check, so it must
        // be given only AccountingCategory instances.
        MappingCreatorEntity creator = (e, m) -> {
            AccountingCategory accountCode = (AccountingCategory)e;
            // hasText is false for null, empty and whitespace-only strings such as "  ".
            if (!StringUtils.hasText(accountCode.getCode())) {
                return null;
            } else {
                return new AccountingCategoryByCode(accountCode.getCode());
            }
        };

        return creator;
    }

    @Nullable
    public static AccountingCategoryByCode add(@Nullable String code) {
        if (!StringUtils.hasText(code)) {
            return null;
        } else {
            return new AccountingCategoryByCode(code);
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
            AccountingCategoryByCode that = (AccountingCategoryByCode)o;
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
