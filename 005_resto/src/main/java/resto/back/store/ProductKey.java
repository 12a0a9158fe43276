package resto.back.store;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.ItemSaleEvent;
import resto.db.Guid;

/**
 * A product with its size: the key the items of the documents made from sales are matched to the
 * sales by. A sold modifier has the size of its dish.
 */
public final class ProductKey {

    @NotNull
    private final Product product;
    @Nullable
    private final ProductSize productSize;

    /**
     * Private, so keys are made only through the of() factories.
     */
    private ProductKey(@NotNull Product product, @Nullable ProductSize productSize) {
        this.product = product;
        this.productSize = productSize;
    }

    /** Key of a document item: its product, with its size for the items of outgoing documents. */
    @NotNull
    public static ProductKey of(@NotNull ProductDocumentItem item) {
        // Only outgoing-document items carry a size. All other items are keyed with a null size
        // and so match only sales keyed without a size.
        return new ProductKey(item.getProduct(),
                item instanceof AbstractOutgoingDocumentItem ? ((AbstractOutgoingDocumentItem) item).getProductSize() : null);
    }

    /**
     * Key of a sale: its product, and (withSize) its size, or the size of the dish it was sold
     * with (parent, null for dishes or when not known).
     */
    @NotNull
    public static ProductKey of(@NotNull ItemSaleEvent event, @Nullable ItemSaleEvent parent, boolean withSize) {
        ProductSize size = null;
        // When withSize is false the size is dropped even if the sale has one.
        if (withSize) {
            // The sale's own size comes first, then its parent's. For example, a modifier with no
            // size sold with a "big" dish gets the key (modifier, big).
            size = event.getDishSize() != null ? event.getDishSize() : parent == null ? null : parent.getDishSize();
        }
        return new ProductKey(event.getProduct(), size);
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
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProductKey)) {
            return false;
        }
        ProductKey other = (ProductKey) o;
        // Keys compare by product and size ids, not by instance, so separately loaded copies still
        // match; hashCode uses the same ids.
        return product.getId().equals(other.product.getId()) && Objects.equals(sizeId(), other.sizeId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(product.getId(), sizeId());
    }

    @Nullable
    private Guid sizeId() {
        return productSize == null ? null : productSize.getId();
    }

    @Override
    public String toString() {
        return productSize == null ? String.valueOf(product) : product + " (" + productSize + ")";
    }
}
