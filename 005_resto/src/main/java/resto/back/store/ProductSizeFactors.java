package resto.back.store;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableMap;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Amount factors of a product by its sizes. For each size the factors form a step scale: the key
 * is the amount from which the factor (the value) applies.
 */
@DataClassEntityField
public class ProductSizeFactors {

    /**
     * Never null: starts as an empty map, and the setter takes no null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<ProductSize, NavigableMap<BigDecimal, BigDecimal>> factors = new HashMap<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    public ProductSizeFactors() {
    }

    @org.jetbrains.annotations.NotNull
    public Map<ProductSize, NavigableMap<BigDecimal, BigDecimal>> getFactors() {
        // Returns the map itself, not a copy, so changes through it change this object.
        return factors;
    }

    public void setFactors(@org.jetbrains.annotations.NotNull Map<ProductSize, NavigableMap<BigDecimal, BigDecimal>> factors) {
        // Keeps the given map as is, so the caller and this object share it.
        this.factors = factors;
    }
}
