/*
 * Store and product kept together as a value key: equals, hashCode and toString all read both
 * fields, so two pairs with equal store and product act as the same map key.
 */
package resto.back.reports;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Store and product taken together, compared by value; a key for balances by store and product.
 */
@DataClass
public class StoreProductPair {

    private Store store;

    private Product product;

    /**
     * Leaves both fields null; equals and hashCode use Objects helpers, so such a pair still
     * compares and hashes without throwing.
     */
    @ConstructorWithoutArgs
    protected StoreProductPair() {
    }

    public StoreProductPair(@NotNull Store store, @NotNull Product product) {
        this.store = store;
        this.product = product;
    }

    @NotNull
    public Store getStore() {
        return store;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes rather than using instanceof, so an instance of a subclass never
        // equals a plain pair.
        if (o == null || getClass() != o.getClass()) return false;
        StoreProductPair that = (StoreProductPair) o;
        return Objects.equals(store, that.store) && Objects.equals(product, that.product);
    }

    @Override
    public int hashCode() {
        return Objects.hash(store, product);
    }

    @Override
    public String toString() {
        return "StoreProductPair{store=" + store + ", product=" + product + '}';
    }
}
