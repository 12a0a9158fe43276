package resto.back.store.api;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * A product bound to a group of the external hierarchy of products.
 */
@DataClassEntityField
public class ExternalHierarchyProduct extends ExternalHierarchyTreeEntity {

    /**
     * No code of this class sets it; getAllProducts of the hierarchy reads it.
     */
    private Product product;

    @ConstructorWithoutArgs
    protected ExternalHierarchyProduct() {
    }

    public Product getProduct() {
        return product;
    }
}
