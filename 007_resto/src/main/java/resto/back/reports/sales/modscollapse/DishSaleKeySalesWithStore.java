/*
 * Extends DishSaleKey with a store and passes null to the parent constructor for its first and
 * last arguments. Equality checks the parent's data keys and the store.
 */
package resto.back.reports.sales.modscollapse;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.sales.DishSaleKey;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.config.Conception;

/**
 * Key of sales of a product on a day from a store, in a concept.
 */
public class DishSaleKeySalesWithStore extends DishSaleKey {

    @Nullable
    private final Store store;

    public DishSaleKeySalesWithStore(@Nullable Date date, @Nullable Store store, @NotNull Product product,
                                     @Nullable Conception conception) {
        super(null, date, product, conception, null);
        this.store = store;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    @Override
    public boolean equals(Object obj) {
        // This is an exact class check, so neither a plain DishSaleKey nor a subclass of this
        // class is ever equal to it.
        if (obj == null || obj.getClass() != DishSaleKeySalesWithStore.class) {
            return false;
        }
        DishSaleKeySalesWithStore other = (DishSaleKeySalesWithStore) obj;
        return equalsDataKeys(other) && Objects.equals(store, other.store);
    }

    @Override
    public int hashCode() {
        // Mixing in the store's hash keeps keys that differ only by store apart; a null store
        // hashes as 0.
        return 31 * super.hashCode() + Objects.hashCode(store);
    }
}
