/*
 * Divides the "part" entry of an argument map by its "full" entry.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import resto.utils.DecimalUtils;

/**
 * Преобразует {@code part} и {@code full} в процент
 *
 */
public class PercentageFunction implements Function<Map<String, BigDecimal>, BigDecimal> {

    @Override
    public BigDecimal apply(final Map<String, BigDecimal> args) {
        final BigDecimal part = args.get("part");
        final BigDecimal full = args.get("full");
        // A missing part, or a full that is null or zero, gives null instead of a division error;
        // otherwise four places half up, so part 1 and full 3 give 0.3333, a fraction not scaled
        // by a hundred.
        return part != null && !DecimalUtils.isNullOrZero(full) ?
                part.divide(full, 4, RoundingMode.HALF_UP) :
                null;
    }

}
