/*
 * Adds every value of the argument map as BigDecimals regardless of the keys, so any number of
 * named operands can be summed.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import resto.utils.Aggregator;
import resto.utils.Aggregators;
import resto.utils.DecimalUtils;
import resto.utils.Functions;
import resto.utils.math.MathStrategy;

/**
 * Функция для сложения чисел
 */
// Строит выражение вида
//    {
//        "@class": "resto.back.reports.olap.functions.NumberSumFunction",
//        "a": 12.23,
//        "b": 32
//    }
public class NumberSumFunction implements Function<Map<String, Number>, BigDecimal> {

    private MathStrategy<BigDecimal> mathStrategy = DecimalUtils.MATH_MONEY_STRATEGY;

    @Override
    @SuppressWarnings({"unchecked", "NullableProblems"})
    public BigDecimal apply(Map<String, Number> argMap) {
        // Collections2.transform makes a lazy view, so each number is converted while the
        // aggregator iterates. For example, a = 12.23 and b = 32 are converted and then summed by
        // the BigDecimal sum aggregator.
        Collection<BigDecimal> decimals = Collections2.transform(argMap.values(), new NumberToDecimalFunction<>());
        return (BigDecimal) Functions.aggregate(decimals, (Aggregator) Aggregators.SUM_BIG_DECIMAL);
    }

    public MathStrategy<BigDecimal> getMathStrategy() {
        return mathStrategy;
    }

    public void setMathStrategy(MathStrategy<BigDecimal> mathStrategy) {
        this.mathStrategy = mathStrategy;
    }
}
