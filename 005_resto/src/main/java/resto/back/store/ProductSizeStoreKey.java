/*
 * An immutable key made of a store, a product, an optional size and that size's amount factor.
 * equals covers all four parts, and hashCode covers only the first three.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A product of a size (with the amount factor of the size) on a store.
 */
public final class ProductSizeStoreKey {

    @NotNull
    private final Store store;
    @NotNull
    private final Product product;
    @Nullable
    private final ProductSize productSize;
    @NotNull
    private final BigDecimal amountFactor;

    /**
     * Private, so instances come only through of().
     */
    private ProductSizeStoreKey(@NotNull Store store, @NotNull Product product, @Nullable ProductSize productSize,
                                @NotNull BigDecimal amountFactor) {
        this.store = store;
        this.product = product;
        this.productSize = productSize;
        this.amountFactor = amountFactor;
    }

    @NotNull
    public static ProductSizeStoreKey of(@NotNull Store store, @NotNull Product product, @Nullable ProductSize productSize,
                                         @NotNull BigDecimal amountFactor) {
        return new ProductSizeStoreKey(store, product, productSize, amountFactor);
    }

    @NotNull
    public Store getStore() {
        return store;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    @NotNull
    public BigDecimal getAmountFactor() {
        return amountFactor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProductSizeStoreKey)) return false;
        ProductSizeStoreKey that = (ProductSizeStoreKey) o;
        // The factor is compared with compareTo, not equals, so 1 and 1.00 count as the same
        // factor; BigDecimal.equals would tell those two apart because their scales differ.
        return store.equals(that.store) && product.equals(that.product) && Objects.equals(productSize, that.productSize)
                && amountFactor.compareTo(that.amountFactor) == 0;
    }

    @Override
    public int hashCode() {
        // Leaves the amount factor out because 1 and 1.00 have different BigDecimal hashes;
        // hashing it would put keys that equals treats as equal into different buckets.
        return Objects.hash(store, product, productSize);
    }
}
