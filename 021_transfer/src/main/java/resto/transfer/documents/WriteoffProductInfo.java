/*
 * Holds an ingredient being written off together with the dish whose write-off it serves, plus the
 * store when one is known. Equality and hashing rely on object identity, not on the products' own
 * equals methods.
 */
package resto.transfer.documents;

import org.jetbrains.annotations.NotNull;

import resto.back.reports.StoreProductPair;
import resto.back.store.Product;
import resto.back.store.Store;

/**
 * Информация о списываемом ингредиенте и целевом блюде.
 */
public class WriteoffProductInfo {

    private final Product writeoffIngredient;       // ингредиент для списания
    private final Product targetDish;               // продукт, списание которого выполняется

    /**
     * Not final, but it is only ever assigned by the three-argument constructor. The two-argument
     * constructor leaves it null.
     */
    private Store store;                            // склад списания

    public WriteoffProductInfo(@NotNull Product writeoffIngredient, @NotNull Product targetDish) {
        this.writeoffIngredient = writeoffIngredient;
        this.targetDish = targetDish;
    }

    public WriteoffProductInfo(Product writeoffIngredient, Product targetDish, Store store) {
        this.writeoffIngredient = writeoffIngredient;
        this.targetDish = targetDish;
        this.store = store;
    }

    public Product getWriteoffIngredient() {
        return writeoffIngredient;
    }

    public Product getTargetDish() {
        return targetDish;
    }

    public ExternalProductItem getExternalTarget() {
        return ExternalProductItem.toExternal(targetDish);
    }

    public Store getStore() {
        return store;
    }

    /**
     * With the two-argument constructor the pair gets a null store.
     */
    public StoreProductPair getStoreProductPair() {
        return new StoreProductPair(store, writeoffIngredient);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)  {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WriteoffProductInfo that = (WriteoffProductInfo) o;

        // References are compared with ==, so two distinct Product instances loaded for the same
        // product make the objects unequal. Two null stores count as equal.
        return store == that.store && writeoffIngredient == that.writeoffIngredient && that.targetDish == this.targetDish;
    }

    @Override
    public int hashCode() {
        // Identity hashes match the reference-based equals. A null store adds 0, and a present
        // store is weighted by 29 before the product hashes are added.
        int result = store != null ? 29 * System.identityHashCode(store) : 0;
        result += System.identityHashCode(writeoffIngredient);
        result += System.identityHashCode(targetDish);
        return result;
    }

    @Override
    public String toString() {
        // A null store is printed as "null" instead of calling getName on it.
        return " writeoffIngredient = " + writeoffIngredient.getName() + " targetDish = " + targetDish.getName()
             + "store = " + (store != null ? store.getName() : null);
    }
}
