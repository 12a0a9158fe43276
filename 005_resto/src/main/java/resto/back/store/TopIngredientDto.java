/*
 * Data object reporting a product whose current level on a store has fallen below its minimum
 * level, filled once through the four-argument constructor and read through getters.
 */
package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Top ingredient whose balance on a store has fallen below its minimum level.
 */
@DataClass
public class TopIngredientDto {

    private Product product;

    private Store store;

    private BigDecimal currentLevel;

    private BigDecimal minimumLevel;

    /**
     * Leaves all four fields null; only the four-argument constructor fills them.
     */
    @ConstructorWithoutArgs
    protected TopIngredientDto() {
    }

    public TopIngredientDto(@NotNull Product product, @NotNull Store store, @NotNull BigDecimal currentLevel, @NotNull BigDecimal minimumLevel) {
        this.product = product;
        this.store = store;
        this.currentLevel = currentLevel;
        this.minimumLevel = minimumLevel;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @NotNull
    public Store getStore() {
        return store;
    }

    @NotNull
    public BigDecimal getCurrentLevel() {
        return currentLevel;
    }

    @NotNull
    public BigDecimal getMinimumLevel() {
        return minimumLevel;
    }
}
