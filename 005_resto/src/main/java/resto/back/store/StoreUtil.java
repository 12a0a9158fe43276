package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static resto.utils.DecimalUtils.HUNDRED;
import static resto.utils.DecimalUtils.MATH_MONEY_STRATEGY;

/**
 * Store calculation helpers.
 */
public final class StoreUtil {

    private StoreUtil() {
    }

    /**
     * VAT included in a sum: sum * percent / (100 + percent). For example 118 with 18% gives 18.
     */
    @NotNull
    public static BigDecimal getSumNds(@NotNull BigDecimal sumWithNds, @NotNull BigDecimal ndsPercent) {
        return MATH_MONEY_STRATEGY.divide(MATH_MONEY_STRATEGY.multiply(sumWithNds, ndsPercent), HUNDRED.add(ndsPercent));
    }

    /**
     * Sum without the VAT it includes: sum - sum * percent / (100 + percent). For example 118 with
     * 18% gives 100.
     */
    @NotNull
    public static BigDecimal getSumWithoutNds(@NotNull BigDecimal sumWithNds, @NotNull BigDecimal ndsPercent) {
        return sumWithNds.subtract(getSumNds(sumWithNds, ndsPercent));
    }

    /** Whether costs on the store are kept without VAT; false for no store (an account that is not one). */
    public static boolean isUsingCostsWithoutNds(@Nullable Store store) {
        return store != null && store.isCostsWithoutNds();
    }

    /** VAT on a sum without VAT: sum * percent / 100. For example 100 with 18% gives 18. */
    @NotNull
    public static BigDecimal getSumNdsFromSumWithoutNds(@NotNull BigDecimal sumWithoutNds, @NotNull BigDecimal ndsPercent) {
        return MATH_MONEY_STRATEGY.divide(MATH_MONEY_STRATEGY.multiply(sumWithoutNds, ndsPercent), HUNDRED);
    }
}
