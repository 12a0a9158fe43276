/*
 * Adapts DecimalUtils.numberToBigDecimal into a Guava function, so values of any Number subtype
 * can be converted inside collections and function chains.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.math.BigDecimal;

import resto.utils.DecimalUtils;

/**
 * Преобразует {@link Number} в {@link BigDecimal}.
 */
public class NumberToDecimalFunction<N extends Number> implements Function<N, BigDecimal> {
    @SuppressWarnings({"unchecked", "NullableProblems"})
    @Override
    public BigDecimal apply( N number) {
        return DecimalUtils.numberToBigDecimal(number);
    }
}
