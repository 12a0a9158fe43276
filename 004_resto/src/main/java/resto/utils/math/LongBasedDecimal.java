/*
 * Holds a Decimal as a single long counting units of 10^-SCALE. Addition and subtraction between
 * two long-based values stay in long arithmetic unless the result would wrap. In that case they
 * redo the work with BigInteger and let DecimalBuilder.fromUnscaled choose the result type.
 * Comparison and equality compare the longs directly when both sides are long-based, and otherwise
 * go through toBigDecimal.
 */
package resto.utils.math;

import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

import resto.utils.DecimalUtils;

/**
 * A Decimal class implementation that internally uses
 * a long primitive type for the sake of performance.
 */
final class LongBasedDecimal extends Decimal {

    /**
     * The value times 10^9. For example, 1.5 is stored as 1_500_000_000.
     */
    private final long unscaledValue;

    LongBasedDecimal(long unscaledValue) {
        this.unscaledValue = unscaledValue;
    }

    @Override
    public boolean isZero() {
        return unscaledValue == 0;
    }

    @Override
    public int signum() {
        return Long.signum(unscaledValue);
    }

    @Override
    protected BigInteger unscaledValueBigInt() {
        return BigInteger.valueOf(unscaledValue);
    }

    @Override
    public Decimal negate() {
        return new LongBasedDecimal(-unscaledValue);
    }

    @Override
    public Decimal add(Decimal addition) {
        if (addition instanceof LongBasedDecimal) {
            final long summ = unscaledValue + ((LongBasedDecimal)addition).unscaledValue;
            final int signum = signum();
            // Overflow is only possible when both operands have the same nonzero sign, and it
            // shows up as a sum whose sign differs from theirs. For example, Long.MAX_VALUE + 1
            // wraps to a negative number and falls through to the BigInteger path.
            if (addition.signum() == 0 || signum == 0 || signum != addition.signum() || signum == Long.signum(summ)) {
                // A zero sum returns the shared ZERO instance.
                return Long.signum(summ) == 0 ? ZERO : new LongBasedDecimal(summ);
            }
        }
        // We have to use BigDecimal:
        return DecimalBuilder.fromUnscaled(unscaledValueBigInt().add(addition.unscaledValueBigInt()));
    }

    @Override
    public Decimal subtract(Decimal addition) {
        if (addition instanceof LongBasedDecimal) {
            final long diff = unscaledValue - ((LongBasedDecimal)addition).unscaledValue;
            final int signum = signum();
            // A wrap is only possible when the operands have opposite nonzero signs, and it shows
            // up as a difference whose sign differs from this value's. For example, Long.MIN_VALUE
            // minus 1 wraps to a positive number and takes the BigInteger path.
            if (addition.signum() == 0 || signum == 0 || signum == addition.signum() || signum == Long.signum(diff)) {
                return Long.signum(diff) == 0 ? ZERO : new LongBasedDecimal(diff);
            }
        }
        // We have to use BigDecimal:
        return DecimalBuilder.fromUnscaled(unscaledValueBigInt().subtract(addition.unscaledValueBigInt()));
    }

    @Override
    public BigDecimal toBigDecimal() {
        // Zero converts to BigDecimal.ZERO with scale 0, while every other value keeps scale 9, so
        // 1 becomes 1.000000000.
        return isZero() ? BigDecimal.ZERO : new BigDecimal(BigInteger.valueOf(unscaledValue), Decimal.SCALE);
    }

    @Override
    public int compareTo(@NotNull Decimal o) {
        if (o instanceof LongBasedDecimal) {
            final LongBasedDecimal otherLongBased = (LongBasedDecimal) o;
            // Both sides share the same scale, so ordering the unscaled longs orders the values.
            return Long.compare(unscaledValue, otherLongBased.unscaledValue);
        } else {
            return toBigDecimal().compareTo(o.toBigDecimal());
        }
    }

    @Override
    public int hashCode() {
        return computeHashCode(unscaledValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // We check for the implementation class, to avoid calling toBigDecimal() on the obj
        // for values that are obviously different.
        if (o instanceof LongBasedDecimal) {
            final LongBasedDecimal decimal = (LongBasedDecimal)o;
            return unscaledValue == decimal.unscaledValue;
        }
        if (o instanceof Decimal) {
            return DecimalUtils.areEqual(toBigDecimal(), ((Decimal)o).toBigDecimal());
        }
        return false;
    }

    @Override
    public String toString() {
        // For -0.05 the unscaled value is -50_000_000, so intPart is 0 and "-0" is written. The
        // trailing zeros of 50_000_000 are then stripped down to 5 with fracLength 2, one "0" is
        // padded, and the result is "-0.05".
        long intPart = unscaledValue / SCALE_FACTOR;
        long fracPart = Math.abs(unscaledValue % SCALE_FACTOR);
        if (fracPart != 0) {
            StringBuilder builder = new StringBuilder();

            // Take care of the ordinary 0 < d < 1 case when d is positive/negative but intPart is 0...
            // ... we don't want to hide those negative signs!
            if (intPart != 0) {
                builder.append(intPart);
            } else {
                builder.append(unscaledValue >= 0 ? "0" : "-0");
            }
            builder.append('.');
            int fracLength = SCALE;
            // This loop only runs when fracPart is nonzero, so it always ends.
            while (fracPart % 10 == 0) {
                fracPart /= 10;
                fracLength--;
            }
            final String fracString = String.valueOf(fracPart);
            // The padding restores leading zeros in the fraction; for 1.001, fracPart 1 with
            // fracLength 3 gets "00" in front.
            builder.append(Strings.repeat("0", fracLength - fracString.length())).append(fracString);
            return builder.toString();
        }
        else {
            return String.valueOf(intPart);
        }
    }
}
