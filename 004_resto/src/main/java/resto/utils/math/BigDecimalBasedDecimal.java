package resto.utils.math;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

/**
 * A Decimal implementation backed by a BigDecimal, for values whose unscaled value does not fit in
 * a long. The value is kept at {@value Decimal#SCALE} decimal places (rounded HALF_UP).
 */
final class BigDecimalBasedDecimal extends Decimal {

    @NotNull
    private final BigDecimal value;

    BigDecimalBasedDecimal(@NotNull BigDecimal value) {
        // Extra decimal places are rounded HALF_UP here, so every instance has exactly SCALE
        // decimal places. That shared scale is what lets add and subtract work on unscaled values
        // directly.
        this.value = value.setScale(Decimal.SCALE, BigDecimal.ROUND_HALF_UP);
    }

    @Override
    public BigDecimal toBigDecimal() {
        return value;
    }

    @Override
    public boolean isZero() {
        return value.signum() == 0;
    }

    @Override
    public int signum() {
        return value.signum();
    }

    @Override
    protected BigInteger unscaledValueBigInt() {
        return value.unscaledValue();
    }

    /**
     * Results go through DecimalBuilder, so a result that fits a long becomes a LongBasedDecimal.
     */
    @Override
    public Decimal negate() {
        return DecimalBuilder.fromUnscaled(value.unscaledValue().negate());
    }

    @Override
    public Decimal add(Decimal augend) {
        // Adding unscaled values is exact only because both operands are at SCALE decimal places.
        return DecimalBuilder.fromUnscaled(value.unscaledValue().add(augend.unscaledValueBigInt()));
    }

    @Override
    public Decimal subtract(Decimal augend) {
        return DecimalBuilder.fromUnscaled(value.unscaledValue().subtract(augend.unscaledValueBigInt()));
    }

    @Override
    public int compareTo(@NotNull Decimal o) {
        // Comparing BigDecimals compares any two Decimal implementations numerically.
        return value.compareTo(o.toBigDecimal());
    }

    /**
     * Folds the low 64 bits of the unscaled value, so a value that also fits a LongBasedDecimal
     * hashes the same as there.
     */
    @Override
    public int hashCode() {
        // Equal values have equal unscaled values at the shared scale, so equals and hashCode
        // agree.
        return computeHashCode(value.unscaledValue().longValue());
    }

    /**
     * Numeric equality with any Decimal, whatever its implementation.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof Decimal && value.compareTo(((Decimal) o).toBigDecimal()) == 0;
    }

    /**
     * Plain notation without trailing zeros, like LongBasedDecimal: 1.500000000 prints as "1.5".
     */
    @Override
    public String toString() {
        return value.stripTrailingZeros().toPlainString();
    }
}
