/*
 * Flattens a PriceListItemKey into the ids of its department, its product and its optional product
 * size. Equality and hashing use all three ids, so the object can key maps such as the items of a
 * price list DTO.
 */
package resto.chain.menu.dto;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.menu.PriceListItemKey;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Price list key by ids: department, product and product size (null for none).
 */
@DataClass
public class PriceListItemKeyDto {

    private Guid departmentId;

    private Guid productId;

    @Nullable
    private Guid productSizeId;

    @ConstructorWithoutArgs
    protected PriceListItemKeyDto() {
    }

    public PriceListItemKeyDto(@NotNull PriceListItemKey key) {
        this.departmentId = key.getDepartment().getId();
        this.productId = key.getProduct().getId();
        // A key without a size keeps a null id, and it never equals a key with a size.
        this.productSizeId = key.getProductSize() != null ? key.getProductSize().getId() : null;
    }

    @NotNull
    public Guid getDepartmentId() {
        return departmentId;
    }

    @NotNull
    public Guid getProductId() {
        return productId;
    }

    @Nullable
    public Guid getProductSizeId() {
        return productSizeId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass check means an instance of a subclass is never equal to this.
        if (o == null || getClass() != o.getClass()) return false;
        PriceListItemKeyDto that = (PriceListItemKeyDto) o;
        // Objects.equals allows a null size id, as well as the null fields the no-argument
        // constructor leaves.
        return Objects.equals(departmentId, that.departmentId) && Objects.equals(productId, that.productId)
                && Objects.equals(productSizeId, that.productSizeId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal keys hash alike.
        return Objects.hash(departmentId, productId, productSizeId);
    }
}
