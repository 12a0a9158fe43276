package resto.delivery.services.history;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.db.DataClass;

/**
 * A product and a sum accumulated for it (sent to the client as the product's id and the sum).
 */
@DataClass
public class PairGuidBigDecimal {

    @NotNull
    private final Product product;

    /**
     * This field is not final because addValue replaces it with a new BigDecimal.
     */
    @NotNull
    private BigDecimal value;

    protected PairGuidBigDecimal() {
        this.product = null;
        this.value = BigDecimal.ZERO;
    }

    public PairGuidBigDecimal(@NotNull Product product, @NotNull BigDecimal value) {
        this.product = product;
        this.value = value;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    public void addValue(@NotNull BigDecimal addend) {
        // BigDecimal is immutable, so the sum must be assigned back. For example, 1.5 added to
        // 2.25 gives 3.75, with the wider scale.
        value = value.add(addend);
    }
}
