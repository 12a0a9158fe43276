package resto.utils.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.function.Predicate;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.utils.DecimalUtils;

/**
 * An abstract Decimal class intended to represent numbers with fixed scale.
 * Implementations can store its values internally as a long for the sake of performance. But they may also fall back
 * to using BigInteger/BigDecimal for values that are too large to fit in a long.
 */
@DataClassEntityField
public abstract class Decimal extends Number implements Comparable<Decimal> {

    static final int SCALE = 9;
    /**
     * Equals 1_000_000_000. An unscaled long v stands for v / SCALE_FACTOR, so 1.5 is stored as
     * 1_500_000_000.
     */
    static final long SCALE_FACTOR = Math.round(StrictMath.pow(10, SCALE));

    /**
     * These constants come from DecimalBuilder's pool, so valueOf(0..10000) returns these same
     * instances.
     */
    public static final Decimal ZERO = valueOf(0L);
    public static final Decimal ONE = valueOf(1L);
    public static final Decimal TWO = valueOf(2L);
    public static final Decimal THREE = valueOf(3L);
    public static final Decimal TEN = valueOf(10L);
    public static final Decimal HUNDRED = valueOf(100L);

    protected Decimal() {
    }

    /**
     * Returns a Predicate for validating Decimal values, depending on the maximum value that may be
     * instantiated with a Decimal.
     *
     * @see DecimalBuilder#MAX_UNSCALABLE_LONG
     * @param maxDecimalValue Maximum Decimal value that may be instantiated.
     * @return predicate matching BigDecimalBasedDecimal instances, or any Decimal.
     */
    public static Predicate<Object> getPredicateForValidator(double maxDecimalValue) {
        Predicate<Object> predicate;
        // Above MAX_UNSCALABLE_LONG, roughly 9.2e9, values may not fit a scaled long. The
        // validator then accepts only BigDecimal-backed instances.
        if (DecimalBuilder.MAX_UNSCALABLE_LONG < maxDecimalValue) {
            predicate = o -> o instanceof BigDecimalBasedDecimal;
        } else {
            predicate = o -> o instanceof Decimal;
        }
        return predicate;
    }

    public abstract BigDecimal toBigDecimal();

    @Override
    public int intValue() {
        return toBigDecimal().intValue();
    }

    @Override
    public long longValue() {
        return toBigDecimal().longValue();
    }

    @Override
    public float floatValue() {
        return toBigDecimal().floatValue();
    }

    @Override
    public double doubleValue() {
        return toBigDecimal().doubleValue();
    }

    public abstract boolean isZero();

    public abstract Decimal negate();

    protected abstract BigInteger unscaledValueBigInt();

    @NotNull
    public static Decimal valueOf(long longValue) {
        return DecimalBuilder.valueOf(longValue);
    }

    @NotNull
    public static Decimal valueOf(@NotNull BigInteger value) {
        return DecimalBuilder.valueOf(value);
    }

    @Nullable
    @Contract("!null -> !null")
    public static Decimal valueOf(@Nullable String value) {
        if (value == null) {
            return null;
        }
        // A null string yields null, while any other string is parsed and scaled like a
        // BigDecimal.
        return valueOf(DecimalUtils.newBigDecimal(value));
    }

    @Nullable
    @Contract("!null -> !null")
    public static Decimal valueOf(@Nullable BigDecimal value) {
        return DecimalBuilder.valueOf(value);
    }

    public abstract int signum();

    public abstract Decimal add(Decimal augend);

    public abstract Decimal subtract(Decimal augend);

    /* So that Decimal * BigDecimal yields a Decimal. */
    public Decimal multiply(BigDecimal multiplicand) {
        // The product is rounded back to SCALE places by valueOf using HALF_UP.
        return valueOf(toBigDecimal().multiply(multiplicand));
    }

    public Decimal multiply(Decimal multiplicand) {
        return multiply(multiplicand.toBigDecimal());
    }

    @NotNull
    public static Decimal sumOf(@NotNull Iterable<Decimal> values) {
        Decimal result = ZERO;
        for (Decimal value : values) {
            // Null elements are skipped. An empty iterable gives ZERO.
            if (value != null) {
                result = result.add(value);
            }
        }
        return result;
    }

    public Decimal divide(Decimal divisor) {
        // The quotient is rounded HALF_UP to 9 places, so 1/3 gives 0.333333333. A zero divisor
        // throws ArithmeticException.
        final BigDecimal result = toBigDecimal().divide(divisor.toBigDecimal(), SCALE, BigDecimal.ROUND_HALF_UP);
        return valueOf(result);
    }

    /**
     * This folds the high and low halves of the long, the same way Long.hashCode does.
     */
    protected static int computeHashCode(long unscaledValue) {
        return (int)(unscaledValue ^ (unscaledValue >>> 32));
    }

    @Override
    public abstract int hashCode();

    @Override
    public abstract boolean equals(Object obj);

    @Override
    public abstract String toString();
}
