package resto.chain.production;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AbstractProductWithUnitDocumentItem;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;

/**
 * Item of a production order: an amount of a product, possibly in one of its containers, ordered
 * to a store of the ordering department.
 */
@Entity
@AccessType("field")
public class ProductionOrderItem extends AbstractProductWithUnitDocumentItem {

    @ManyToOne
    @Nullable
    private ProductionOrderDocument document;

    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** Store the product is ordered to. */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Store store;

    /** Amount in the product's main unit. */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount = BigDecimal.ZERO;

    /** Id of the product's container; null (or the empty id) for the product's main unit. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid containerId;

    @ConstructorWithoutArgs
    protected ProductionOrderItem() {
    }

    /** The order the item belongs to. */
    public ProductionOrderDocument getDocument() {
        return document;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public Store getStore() {
        return store;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @Override
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }
}
