/*
 * Subtracts the "subtrahend" map entry from the "minuend" entry as BigDecimals.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import resto.utils.DecimalUtils;

/**
 * Функция вычитания двух чисел
 */
public class NumberSubtractFunction implements Function<Map<String, Number>, BigDecimal> {

    @Override
    @Nullable
    public BigDecimal apply(Map<String, Number> argMap) {
        BigDecimal minuend = DecimalUtils.numberToBigDecimal(argMap.get("minuend"));
        BigDecimal subtrahend = DecimalUtils.numberToBigDecimal(argMap.get("subtrahend"));

        // A missing subtrahend counts as zero, so minuend 10 alone gives 10, while a missing
        // minuend gives null.
        if (minuend != null) {
            return subtrahend != null ? minuend.subtract(subtrahend) : minuend;
        }
        return null;
    }
}
