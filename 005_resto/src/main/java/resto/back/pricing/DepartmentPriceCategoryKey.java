/*
 * Keys a menu price by department and client price category, with a null category standing for the
 * base price. Instances are immutable and compare by both parts, so they work as hash map keys.
 */
package resto.back.pricing;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;

/**
 * A price of the menu of a department for a client price category, or the base price (no category).
 */
public class DepartmentPriceCategoryKey {

    @NotNull
    private final DepartmentEntity department;

    @Nullable
    private final ClientPriceCategory priceCategory;

    public DepartmentPriceCategoryKey(@NotNull DepartmentEntity department, @Nullable ClientPriceCategory priceCategory) {
        this.department = department;
        this.priceCategory = priceCategory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DepartmentPriceCategoryKey)) return false;
        DepartmentPriceCategoryKey that = (DepartmentPriceCategoryKey) o;
        // Objects.equals makes two base-price keys of the same department equal, while a
        // base-price key never equals a category key.
        return department.equals(that.department) && Objects.equals(priceCategory, that.priceCategory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(department, priceCategory);
    }

    @Override
    public String toString() {
        // A base-price key prints as "department/null".
        return department + "/" + priceCategory;
    }
}
