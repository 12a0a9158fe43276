/*
 * Turns a percentage into a fraction.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.utils.DecimalUtils;

public class PercentToDecimalFunction implements Function<BigDecimal, BigDecimal> {
    @Override
    @Nullable
    public BigDecimal apply(BigDecimal percent) {
        // Null passes through as null; otherwise divides by DecimalUtils.HUNDRED to four places,
        // half up, so 12.5 gives 0.1250.
        return (percent != null) ? percent.divide(DecimalUtils.HUNDRED, 4, BigDecimal.ROUND_HALF_UP) : null;
    }
}
