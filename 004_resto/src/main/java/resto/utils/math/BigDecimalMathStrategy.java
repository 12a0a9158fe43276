package resto.utils.math;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.jetbrains.annotations.NotNull;

import resto.utils.DecimalUtils;

/**
 * BigDecimal arithmetic rounded to a fixed number of decimal places, HALF_UP unless another
 * rounding mode is given.
 */
public class BigDecimalMathStrategy implements MathStrategy<BigDecimal> {

    private final int scale;

    @NotNull
    private final RoundingMode roundingMode;

    public BigDecimalMathStrategy(int scale) {
        // With HALF_UP and scale 2, 2.345 rounds to 2.35 and -2.345 rounds to -2.35.
        this(scale, RoundingMode.HALF_UP);
    }

    public BigDecimalMathStrategy(int scale, @NotNull RoundingMode roundingMode) {
        this.scale = scale;
        this.roundingMode = roundingMode;
    }

    /**
     * The result always has exactly {@code scale} decimal places, e.g. 1.2345 gives 1.235 with scale 3.
     */
    @NotNull
    @Override
    public BigDecimal round(@NotNull BigDecimal amount) {
        return amount.setScale(scale, roundingMode);
    }

    /**
     * A zero divisor throws ArithmeticException.
     */
    @NotNull
    @Override
    public BigDecimal divide(@NotNull BigDecimal dividend, @NotNull BigDecimal divisor) {
        // The quotient is rounded straight to the scale, so a non-terminating result does not
        // throw. For example, 1/3 with scale 2 gives 0.33.
        return dividend.divide(divisor, scale, roundingMode);
    }

    /**
     * The exact product, rounded to the scale.
     */
    @NotNull
    @Override
    public BigDecimal multiply(@NotNull BigDecimal multiplicand, @NotNull BigDecimal multiplier) {
        // Rounding happens once, on the exact product. For example, 1.005 × 1 with scale 2 gives
        // 1.01.
        return round(multiplicand.multiply(multiplier));
    }

    /**
     * Equal when the values differ by at most half a unit of the last decimal place kept; two
     * nulls are equal.
     */
    @Override
    public boolean areEqual(BigDecimal object1, BigDecimal object2) {
        return DecimalUtils.areEqual(object1, object2, scale);
    }
}
