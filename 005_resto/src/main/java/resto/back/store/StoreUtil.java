package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.DecimalUtils;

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
        // Multiplies before dividing, so the quotient is taken of the full product and rounding
        // comes from the money strategy's division.
        return MATH_MONEY_STRATEGY.divide(MATH_MONEY_STRATEGY.multiply(sumWithNds, ndsPercent), HUNDRED.add(ndsPercent));
    }

    /**
     * Sum without the VAT it includes: sum - sum * percent / (100 + percent). For example 118 with
     * 18% gives 100.
     */
    @NotNull
    public static BigDecimal getSumWithoutNds(@NotNull BigDecimal sumWithNds, @NotNull BigDecimal ndsPercent) {
        // Subtracts the VAT computed the same way, so the net sum plus the VAT always gives back
        // the sum: 118 = 100 + 18.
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

    /**
     * Sums without VAT by VAT rate of a sum whose VAT sums by rate are given: for a positive rate,
     * its VAT sum over the rate; the rest of the sum goes to the zero rate (or, when there is no
     * zero rate, to the single rate there is).
     */
    @NotNull
    public static java.util.Map<BigDecimal, BigDecimal> calculateNdsNet(@NotNull BigDecimal sum, @NotNull java.util.Map<BigDecimal, BigDecimal> ndsSums) {
        java.util.Map<BigDecimal, BigDecimal> result = new java.util.HashMap<>();
        // A single rate takes the whole sum less its VAT, even a positive rate, and no division by
        // the rate is done: 118 with {18: 18} gives {18: 100}.
        if (ndsSums.size() == 1) {
            java.util.Map.Entry<BigDecimal, BigDecimal> entry = ndsSums.entrySet().iterator().next();
            result.put(entry.getKey(), sum.subtract(DecimalUtils.guardNulls(entry.getValue())));
            return result;
        }
        BigDecimal rest = sum;
        BigDecimal zeroRate = null;
        for (java.util.Map.Entry<BigDecimal, BigDecimal> entry : ndsSums.entrySet()) {
            BigDecimal ndsSum = DecimalUtils.guardNulls(entry.getValue());
            // Null and zero rates cannot be divided by; they get the rest of the sum after the
            // loop.
            if (entry.getKey() == null || entry.getKey().signum() == 0) {
                zeroRate = entry.getKey();
                continue;
            }
            // Net sum from the VAT: 18 * 100 / 18 = 100.
            BigDecimal net = DecimalUtils.MATH_MONEY_STRATEGY.divide(ndsSum.multiply(BigDecimal.valueOf(100)), entry.getKey());
            result.put(entry.getKey(), net);
            // The rest loses both the net sum and the VAT: 218 with {18: 18, 0: 0} leaves 218 -
            // 100 - 18 = 100 for the zero rate.
            rest = rest.subtract(net).subtract(ndsSum);
        }
        // A null key leaves zeroRate null, hence the containsKey check; with several positive
        // rates and no zero or null rate the rest is not put anywhere.
        if (zeroRate != null || ndsSums.containsKey(null)) {
            result.put(zeroRate, rest);
        }
        return result;
    }
}
