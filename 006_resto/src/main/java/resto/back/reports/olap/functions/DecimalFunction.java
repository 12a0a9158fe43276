package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

import resto.utils.DecimalUtils;
import resto.utils.math.Decimal;

/**
 * Turns a number read from the database (a {@link java.math.BigDecimal} column, for example) into
 * the {@link Decimal} that the OLAP sum strategies add up. Null stays null.
 */
public class DecimalFunction implements Function<Number, Decimal> {

    @Nullable
    @Override
    public Decimal apply(@Nullable Number number) {
        // A Decimal passes through untouched and null stays null. Any other Number goes by way of
        // BigDecimal.
        if (number == null || number instanceof Decimal) {
            return (Decimal) number;
        }
        return Decimal.valueOf(DecimalUtils.numberToBigDecimal(number));
    }
}
