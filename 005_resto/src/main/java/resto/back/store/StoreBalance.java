package resto.back.store;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DecimalUtils;

/**
 * Balance of products on one store: amount and cost sum of each product.
 */
@DataClass
public class StoreBalance {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Product, BigDecimal> amounts = new HashMap<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<Product, BigDecimal> sums = new HashMap<>();

    /**
     * Starts with empty maps, so getAmount and getSum give zero for every product.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public StoreBalance() {
    }

    /**
     * The given maps are kept, not copied, so later changes to them show through the getters and
     * the read-only views.
     */
    public StoreBalance(@org.jetbrains.annotations.NotNull Map<Product, BigDecimal> amounts,
                        @org.jetbrains.annotations.NotNull Map<Product, BigDecimal> sums) {
        this.amounts = amounts;
        this.sums = sums;
    }

    /**
     * Amount of the product on the store; zero for a product that is not there.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount(@org.jetbrains.annotations.NotNull Product product) {
        return DecimalUtils.guardNulls(amounts.get(product));
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public Map<Product, BigDecimal> getAmounts() {
        return Collections.unmodifiableMap(amounts);
    }

    /**
     * Cost sum of the product on the store; zero for a product that is not there.
     */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum(@org.jetbrains.annotations.NotNull Product product) {
        return DecimalUtils.guardNulls(sums.get(product));
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public Map<Product, BigDecimal> getSums() {
        return Collections.unmodifiableMap(sums);
    }
}
