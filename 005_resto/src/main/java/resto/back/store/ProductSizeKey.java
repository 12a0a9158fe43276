/*
 * Pairs a product with an optional size as a value key that is usable in hash maps. Two keys are
 * equal when both parts are equal, and a null size matches only another null size.
 */
package resto.back.store;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;

/**
 * Product together with one of its sizes (null for a product without sizes), compared by value.
 */
@DataClass
public class ProductSizeKey {

    private Product product;

    @DefaultNull
    @Nullable
    private ProductSize productSize;

    /**
     * Leaves both fields null; of() and the public constructor are the only code here that sets
     * them.
     */
    @ConstructorWithoutArgs
    protected ProductSizeKey() {
    }

    public ProductSizeKey(@NotNull Product product, @Nullable ProductSize productSize) {
        this.product = product;
        this.productSize = productSize;
    }

    @NotNull
    public static ProductSizeKey of(@NotNull Product product, @Nullable ProductSize productSize) {
        return new ProductSizeKey(product, productSize);
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public ProductSize getProductSize() {
        return productSize;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass() rather than instanceof, so an instance of a subclass never equals a
        // plain ProductSizeKey; both parts are compared with their own equals, not by id.
        if (o == null || getClass() != o.getClass()) return false;
        ProductSizeKey that = (ProductSizeKey) o;
        return Objects.equals(product, that.product) && Objects.equals(productSize, that.productSize);
    }

    @Override
    public int hashCode() {
        // Hashes the same two parts that equals compares, so equal keys always get equal hashes.
        return Objects.hash(product, productSize);
    }

    @Override
    public String toString() {
        return "ProductSizeKey{product=" + product + ", productSize=" + productSize + '}';
    }
}
