package resto.back.store;

/**
 * Document item that is about a product.
 */
public interface ProductDocumentItem {

    Product getProduct();
}
