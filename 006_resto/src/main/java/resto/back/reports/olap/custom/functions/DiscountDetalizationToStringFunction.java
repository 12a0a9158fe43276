/*
 * Renders discount sums as "id: amount" pairs, with each amount rounded by the money strategy and
 * printed without exponent. The pairs are sorted and joined with ", ".
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.stream.Collectors;

import resto.back.sales.DiscountSums;
import resto.utils.DecimalUtils;

/**
 * Конвертор {@link resto.back.sales.DiscountSums} в {@link java.lang.String}
 */
public class DiscountDetalizationToStringFunction implements Function<DiscountSums, String> {

    @Override
    public String apply(DiscountSums arg) {
        // Sorting compares the whole formatted strings, so the order is by id text whatever the
        // map order. A null input gives null, and an empty map gives an empty string.
        return arg == null
                ? null
                : arg.getSums().entrySet().stream()
                .map(entry -> String.format("%s: %s",
                        entry.getKey().getId(),
                        DecimalUtils.MATH_MONEY_STRATEGY.round(entry.getValue()).toPlainString()
                )).sorted().collect(Collectors.joining(", "));
    }
}
