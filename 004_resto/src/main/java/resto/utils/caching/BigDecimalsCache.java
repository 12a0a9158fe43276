/*
 * Normalizes to scale 9, rounding half up, so 1.5 and 1.50 share one entry. Values with more
 * fractional digits come back rounded.
 */
package resto.utils.caching;

import java.math.BigDecimal;

import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

/**
 * Кэш BigDecimal.
 */
@ThreadSafe
class BigDecimalsCache extends AbstractObjectsCache<BigDecimal> {

    @NotNull
    @Override
    protected BigDecimal getNormalizedValue(@NotNull BigDecimal val) {
        return val.setScale(9, BigDecimal.ROUND_HALF_UP);
    }

}
