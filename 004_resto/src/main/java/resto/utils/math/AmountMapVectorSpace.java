/*
 * Adapts AmountMap to the DecimalVectorSpace interface by passing each operation straight to the
 * matching AmountMap method, so the map itself defines the arithmetic, equality and hashing. The
 * value space given at construction is used only to build the zero map.
 */
package resto.utils.math;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.utils.DecimalVectorSpace;
import resto.utils.collect.AmountMap;

public class AmountMapVectorSpace<K, V> implements DecimalVectorSpace<AmountMap<K, V>> {

    /**
     * Builds a space whose map values are BigDecimal, using DECIMALS as the value space for the
     * zero map.
     */
    public static <K> AmountMapVectorSpace<K, BigDecimal> createInstance() {
        return new AmountMapVectorSpace<>(DECIMALS);
    }

    private final DecimalVectorSpace<V> valueSpace;

    public AmountMapVectorSpace(DecimalVectorSpace<V> valueSpace) {
        this.valueSpace = valueSpace;
    }

    @Override
    public AmountMap<K, V> multiply(AmountMap<K, V> multiplicand, BigDecimal multiplier) {
        return multiplicand.multiply(multiplier);
    }

    @Override
    public int computeHashCode(AmountMap<K, V> object) {
        return object.hashCode();
    }

    @Override
    public boolean areEqual(AmountMap<K, V> o1, AmountMap<K, V> o2) {
        return o1.equals(o2);
    }

    @NotNull
    @Override
    public AmountMap<K, V> createZero() {
        return AmountMap.newInstance(valueSpace);
    }

    @Override
    public boolean isZero(AmountMap<K, V> value) {
        // A map counts as zero exactly when it has no entries.
        return value.isEmpty();
    }

    @Override
    public AmountMap<K, V> add(AmountMap<K, V> item1, AmountMap<K, V> item2) {
        return item1.addAll(item2);
    }

    @Override
    public AmountMap<K, V> subtract(AmountMap<K, V> item1, AmountMap<K, V> item2) {
        return item1.subtractAll(item2);
    }

    @Override
    public AmountMap<K, V> negate(AmountMap<K, V> value) {
        return value.negate();
    }
}
