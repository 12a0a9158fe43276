package resto.back.store.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.Guid;

/**
 * A product bound to a group of the external hierarchy of products.
 */
@DataClassEntityField
public class ExternalHierarchyProduct extends ExternalHierarchyTreeEntity {

    private Product product;

    @ConstructorWithoutArgs
    protected ExternalHierarchyProduct() {
    }

    public ExternalHierarchyProduct(Guid id, @Nullable Guid parentId, int order, @NotNull Product product) {
        super(id, parentId, order, product.getName());
        this.product = product;
    }

    public Product getProduct() {
        return product;
    }
}
