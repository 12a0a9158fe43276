/*
 * Pairs a payment currency with its rate to the main currency, as an immutable value. It bases
 * equality and hashing on the currency and the rate's numeric value.
 */
package resto.front.currency;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.utils.DecimalUtils;

/**
 * Currency of a sum and its rate to the main currency. Rates are compared by value, whatever
 * their scale.
 */
public class CurrencyRateInfo {

    @NotNull
    private final CurrencyEntity currency;

    @NotNull
    private final BigDecimal rate;

    public CurrencyRateInfo(@NotNull CurrencyEntity currency, @NotNull BigDecimal rate) {
        this.currency = currency;
        this.rate = rate;
    }

    @NotNull
    public CurrencyEntity getCurrency() {
        return currency;
    }

    @NotNull
    public BigDecimal getRate() {
        return rate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        CurrencyRateInfo that = (CurrencyRateInfo) o;
        // Uses DecimalUtils.areEqual rather than BigDecimal.equals, so rates of 1.5 and 1.50 for
        // the same currency are equal.
        return currency.equals(that.currency) && DecimalUtils.areEqual(rate, that.rate);
    }

    @Override
    public int hashCode() {
        // Hashes the rate through DecimalUtils to match equals; BigDecimal.hashCode differs for
        // 1.5 and 1.50.
        return Objects.hash(currency, DecimalUtils.hashCode(rate));
    }

    @Override
    public String toString() {
        // For example, "USD x 92.5".
        return currency.getIsoName() + " x " + rate;
    }
}
