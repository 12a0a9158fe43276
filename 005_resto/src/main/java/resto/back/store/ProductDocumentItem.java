package resto.back.store;

/**
 * Document item that is about a product.
 */
public interface ProductDocumentItem {

    /**
     * ProductKey builds the key of the item from this product.
     */
    Product getProduct();

    /** Amount of the product. */
    java.math.BigDecimal getAmount();

    /** Id of the item. */
    resto.db.Guid getId();
}
