package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * A store movement of a document: an amount of a product put on (positive) or taken from
 * (negative) a store, its cost sum, and the amount that was on the store before.
 */
public class StoreTransactionInfo {

    @NotNull
    private final Store store;
    @NotNull
    private final Product product;
    @NotNull
    private final BigDecimal amount;
    @NotNull
    private final BigDecimal sum;
    @NotNull
    private final BigDecimal totalAmountBefore;

    /**
     * The fields are final. The sign of the amount gives the direction, so the amount after the
     * movement is totalAmountBefore plus amount; for example, 5 before and -2 leave 3.
     */
    public StoreTransactionInfo(@NotNull Store store, @NotNull Product product, @NotNull BigDecimal amount,
                                @NotNull BigDecimal sum, @NotNull BigDecimal totalAmountBefore) {
        this.store = store;
        this.product = product;
        this.amount = amount;
        this.sum = sum;
        this.totalAmountBefore = totalAmountBefore;
    }

    @NotNull
    public Store getStore() {
        return store;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @NotNull
    public BigDecimal getTotalAmountBefore() {
        return totalAmountBefore;
    }
}
