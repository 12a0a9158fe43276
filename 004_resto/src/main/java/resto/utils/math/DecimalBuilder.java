package resto.utils.math;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Used for building Decimal instances so that the fitting implementation is chosen,
 * as follows:
 * <ol>
 *     <li>if the unscaled value is within MIN_LONG_VALUE < value * SCALE_FACTOR <= MAX_LONG_VALUE
 *     then an implementation that internally stores a long (LongBasedDecimal) is used;
 *     <li>otherwise (the number is too small or too large), a BigDecimal-based Decimal is returned.
 * </ol>
 */
class DecimalBuilder {

    private static final BigInteger SCALE_FACTOR_BIG_INT = BigInteger.valueOf(Decimal.SCALE_FACTOR);
    private static final BigInteger MIN_LONG_VALUE = BigInteger.valueOf(Long.MIN_VALUE);
    private static final BigInteger MAX_LONG_VALUE = BigInteger.valueOf(Long.MAX_VALUE);
    /**
     * These bounds are the integer range whose values times 10^9 still fit in a long, about
     * ±9.22e9.
     */
    private static final long MIN_UNSCALABLE_LONG = MIN_LONG_VALUE.divide(SCALE_FACTOR_BIG_INT).longValueExact();
    static final long MAX_UNSCALABLE_LONG = MAX_LONG_VALUE.divide(SCALE_FACTOR_BIG_INT).longValueExact();

    /**
     * Shared instances for 0..10000. Index i holds the Decimal for integer i.
     */
    private static final Decimal[] INT_POOL = initPool(10_000);

    private static Decimal[] initPool(int maxValue) {
        final Decimal[] pool = new Decimal[maxValue + 1];

        for (int i = 0; i < pool.length; i++) {
            pool[i] = createInt(i);
        }
        return pool;
    }

    private static boolean isWithinLongRange(@NotNull BigInteger value) {
        // The lower bound is exclusive, so Long.MIN_VALUE goes to BigDecimal. This keeps the
        // negation in LongBasedDecimal from overflowing.
        return (value.compareTo(MIN_LONG_VALUE) > 0 && value.compareTo(MAX_LONG_VALUE) <= 0);
    }

    private static boolean isWithinUnscalableLongRange(long longValue) {
        return longValue >= MIN_UNSCALABLE_LONG && longValue <= MAX_UNSCALABLE_LONG;
    }

    private static Decimal fromUnscaled(long unscaledValue) {
        // Whole numbers are routed through valueOf so that pooled integers come back as the shared
        // instances.
        return unscaledValue % Decimal.SCALE_FACTOR == 0
                ? valueOf(unscaledValue / Decimal.SCALE_FACTOR)
                : new LongBasedDecimal(unscaledValue);
    }

    static Decimal fromUnscaled(@NotNull BigInteger unscaledValue) {
        if (isWithinLongRange(unscaledValue)) {
            return DecimalBuilder.fromUnscaled(unscaledValue.longValueExact());
        } else {
            return new BigDecimalBasedDecimal(new BigDecimal(unscaledValue, Decimal.SCALE));
        }
    }

    private static Decimal createInt(long intValue) {
        if (isWithinUnscalableLongRange(intValue)) {  // We can scale the number without overflowing.
            return new LongBasedDecimal(intValue * Decimal.SCALE_FACTOR);
        }
        else {
            // We have to use BigInteger/BigDecimal:
            return new BigDecimalBasedDecimal(
                    new BigDecimal(
                            BigInteger.valueOf(intValue).multiply(SCALE_FACTOR_BIG_INT),
                            Decimal.SCALE));
        }
    }

    /**
     * Similar to the {@link #createInt(long)} method above, except that we're sure that we can't scale
     * the BigInteger without overflowing, thus a BigDecimal based Decimal is created.
     */
    private static Decimal createInt(BigInteger value) {
        return new BigDecimalBasedDecimal(
                new BigDecimal(
                        value.multiply(SCALE_FACTOR_BIG_INT),
                        Decimal.SCALE));
    }

    /**
     * Builds a Decimal from a long value.
     *
     * @param value A long value.
     * @return A Decimal corresponding to given long.
     */
    @NotNull
    static Decimal valueOf(long value) {
        final Decimal decimal;

        // Negative values and values above 10000 are never pooled, so a new object is built each
        // time.
        if (value >= 0 && value < INT_POOL.length) {
            decimal = INT_POOL[(int) value];
        }
        else {
            decimal = createInt(value);
        }
        return decimal;
    }

    /**
     * Builds a Decimal from a BigInteger value.</br></br>
     * <b>Note:</b> BigInteger values are automatically scaled to {@value Decimal#SCALE} decimal places.
     *
     * @param value A BigInteger value.
     * @return A Decimal corresponding to given BigInteger.
     */
    @NotNull
    static Decimal valueOf(@NotNull BigInteger value) {
        if (isWithinLongRange(value)) {
            return valueOf(value.longValueExact());
        }
        else {
            // Reached only for values outside the long range, and their scaled value overflows a
            // long as well.
            return createInt(value);
        }
    }

    /**
     * Builds a Decimal from given BigDecimal. Given values are automatically/always scaled to {@value Decimal#SCALE}
     * decimal places.</br></br>
     * <b>Note:</b> Decimal instances that are too large to be represented by a long (when scaled)
     * are backed by a BigDecimal.
     *
     * @param value A BigDecimal value. Can be null.
     * @return A Decimal corresponding to given BigDecimal.
     */
    @Nullable
    @Contract("!null -> !null")
    static Decimal valueOf(@Nullable BigDecimal value) {
        if (value == null) {
            return null;
        }
        // A scale-0 BigDecimal is an exact integer, so it skips rounding. It goes through the
        // BigInteger path, which handles large values.
        if (value.scale() == 0) {
            // the value is an integer:
            return valueOf(value.unscaledValue());
        }

        // Round to SCALE places to check whether the unscaled value fits in a long.
        final BigInteger unscaledValue = value.setScale(Decimal.SCALE, BigDecimal.ROUND_HALF_UP).unscaledValue();

        return isWithinLongRange(unscaledValue)
                ? fromUnscaled(unscaledValue.longValueExact())
                : new BigDecimalBasedDecimal(value); // use BigDecimal when the values exceed the long limits
    }
}
