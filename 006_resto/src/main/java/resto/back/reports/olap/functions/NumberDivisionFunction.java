/*
 * Divides the "dividend" map entry by the "divisor" entry as BigDecimals using a math strategy.
 * Money rounding is the default; the amount strategy is used when requested through the
 * constructor or set with the setter. Missing operands and a zero divisor give null.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.util.Map;

import resto.utils.DecimalUtils;
import resto.utils.math.MathStrategy;

// Строит выражение вида
//    {
//        "@class": "resto.back.reports.olap.functions.NumberDivisionFunction",
//        "dividend": 7,
//        "divisor": 2.5
//    }
// или
//    {
//        "@class": "resto.back.reports.olap.functions.NumberDivisionFunction",
//        "dividend": {"class": "java.math.BigDecimal", "value": "7"},
//        "divisor": 2.5
//    }

public class NumberDivisionFunction implements Function<Map<String, Number>, BigDecimal> {

    private MathStrategy<BigDecimal> mathStrategy = DecimalUtils.MATH_MONEY_STRATEGY;

    public NumberDivisionFunction() {
    }

    public NumberDivisionFunction(boolean useAmountStrategy) {
        if (useAmountStrategy) {
            mathStrategy = DecimalUtils.MATH_AMOUNT_STRATEGY;
        }
    }

    @Override
    public BigDecimal apply(Map<String, Number> argMap) {
        BigDecimal dividend = DecimalUtils.numberToBigDecimal(argMap.get("dividend"));
        BigDecimal divisor = DecimalUtils.numberToBigDecimal(argMap.get("divisor"));

        // compareTo, unlike equals, treats zero at any scale, such as 0 or 0.00, as zero, so no
        // division by zero reaches the strategy.
        if (divisor == null || dividend == null || BigDecimal.ZERO.compareTo(divisor) == 0) {
            return null;
        }

        // Example: dividend 7 and divisor 2.5 reach here as BigDecimals and are divided by the
        // chosen strategy, which decides the rounding.
        return mathStrategy.divide(dividend, divisor);
    }

    public MathStrategy<BigDecimal> getMathStrategy() {
        return mathStrategy;
    }

    public void setMathStrategy(MathStrategy<BigDecimal> mathStrategy) {
        this.mathStrategy = mathStrategy;
    }
}
