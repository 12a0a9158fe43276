/*
 * Combines an additive group over T with an equality and hashing strategy and with multiplication
 * by a BigDecimal scalar, so generic code can sum, compare and scale values of T. DECIMALS is the
 * instance for BigDecimal itself, where both the vector and the scalar are BigDecimal.
 */
package resto.utils;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.utils.collect.ObjectHashingStrategy;

/**
 * @see #DECIMALS
 */
public interface DecimalVectorSpace<T> extends ObjectHashingStrategy<T>, AdditiveGroup<T> {

    /**
     * See {@link DecimalUtils#areEqual} for more details.
     */
    DecimalVectorSpace<BigDecimal> DECIMALS = new DecimalVectorSpace<BigDecimal>() {

        @NotNull
        @Override
        public BigDecimal createZero() {
            return BigDecimal.ZERO;
        }

        @Override
        public boolean isZero(BigDecimal value) {
            // Uses signum rather than equals(BigDecimal.ZERO), because equals also compares scale:
            // 0.00 is zero here but not equal to ZERO.
            return value.signum() == 0;
        }

        @Override
        public int computeHashCode(BigDecimal object) {
            // Hashing and equality come from DecimalUtils rather than the scale-sensitive
            // BigDecimal.hashCode and equals.
            return DecimalUtils.hashCode(object);
        }

        @Override
        public boolean areEqual(BigDecimal item1, BigDecimal item2) {
            return DecimalUtils.areEqual(item1, item2);
        }

        @Override
        public BigDecimal add(BigDecimal item1, BigDecimal item2) {
            // Addition has no MathContext, so it is exact and never rounded; the sum takes the
            // larger scale, so 1.5 + 2.25 = 3.75.
            return item1.add(item2);
        }

        @Override
        public BigDecimal subtract(BigDecimal minuend, BigDecimal subtrahend) {
            return minuend.subtract(subtrahend);
        }

        @Override
        public BigDecimal negate(BigDecimal value) {
            return value.negate();
        }

        @Override
        public BigDecimal multiply(BigDecimal multiplicand, BigDecimal multiplier) {
            // This implements multiply(T, BigDecimal) with T = BigDecimal; the product's scale is
            // the sum of the two scales, so 1.5 × 2.25 = 3.375.
            return multiplicand.multiply(multiplier);
        }
    };

    T multiply(T vector, BigDecimal scalar);
}
