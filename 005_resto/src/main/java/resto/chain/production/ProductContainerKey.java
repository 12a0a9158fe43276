package resto.chain.production;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * Key of a product in one of its containers, to group document items by what was ordered or
 * received. The EMPTY container id means no container, the same as null.
 */
@DataClass
public class ProductContainerKey {

    @NotNull
    private final Product product;

    @Nullable
    private final Guid containerId;

    /**
     * Leaves the product null, despite the not-null mark.
     */
    protected ProductContainerKey() {
        product = null;
        containerId = null;
    }

    public ProductContainerKey(@NotNull Product product, @Nullable Guid containerId) {
        this.product = product;
        // Normalises EMPTY to null, so that equals and hashCode treat the two alike. For example,
        // a key made with EMPTY equals a key of the same product made with null.
        this.containerId = Guid.EMPTY.equals(containerId) ? null : containerId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ProductContainerKey that = (ProductContainerKey) o;
        // The product is compared with equals and the container id null-safely.
        return product.equals(that.product) && Objects.equals(containerId, that.containerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(product, containerId);
    }

    @Override
    public String toString() {
        return String.format("{product=%s, containerId=%s}", product, containerId);
    }
}
