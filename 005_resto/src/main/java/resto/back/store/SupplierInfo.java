/*
 * Persisted, cached record linking a supplier, one of our products, the supplier's own product and
 * an optional container id, with the price the supplier asks. The constructor sets the first four,
 * and the shown code gives them no setters. The cost price is the only field with a setter, and it
 * starts as null. Every reference may be null.
 */
package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.User;

/**
 * Ties a product of the supplier (as the supplier names it) to our own product, optionally with
 * the container in which the supplier delivers it.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class SupplierInfo extends PersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private User supplier;

    @Updatable
    @DefaultNull
    @Nullable
    private Product nativeProduct;

    @Updatable
    @DefaultNull
    @Nullable
    private Product supplierProduct;

    @Updatable
    @DefaultNull
    @Nullable
    private Guid containerId;

    /** The price the supplier sells the product at. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal costPrice;

    /**
     * Protected no-argument constructor for the framework; it leaves every field, the id included,
     * unset.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected SupplierInfo() {
    }

    /**
     * The cost price is not taken here, so it stays null until setCostPrice is called.
     */
    public SupplierInfo(Guid id, @Nullable User supplier, @Nullable Product nativeProduct, @Nullable Product supplierProduct,
                        @Nullable Guid containerId) {
        super(id);
        this.supplier = supplier;
        this.nativeProduct = nativeProduct;
        this.supplierProduct = supplierProduct;
        this.containerId = containerId;
    }

    @Nullable
    public User getSupplier() {
        return supplier;
    }

    @Nullable
    public Product getNativeProduct() {
        return nativeProduct;
    }

    @Nullable
    public Product getSupplierProduct() {
        return supplierProduct;
    }

    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(@Nullable BigDecimal costPrice) {
        updating();
        this.costPrice = costPrice;
        update();
    }
}
