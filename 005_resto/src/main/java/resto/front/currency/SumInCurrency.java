/*
 * Holds an immutable value: a sum in the payment currency, the same sum in the main currency, and
 * the currency and its rate, both null for the main currency. compareTo orders first by
 * main-currency sum, then by payment sum, then by currency ISO name, then by rate. In each step
 * null comes first, and decimals compare by value.
 */
package resto.front.currency;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.DecimalUtils;
import resto.utils.collect.ComparatorUtil;

/**
 * A sum in the currency of payment together with the same sum in the main currency, the currency
 * (null for the main one) and its rate. Sums are equal when their values are, whatever the scale.
 */
public class SumInCurrency implements Comparable<SumInCurrency> {

    /**
     * Null-first natural orderings, so that a missing currency or rate sorts before any present
     * one.
     */
    private static final Comparator<BigDecimal> DECIMALS = ComparatorUtil.naturalNullsFirst();
    private static final Comparator<String> STRINGS = ComparatorUtil.naturalNullsFirst();

    @NotNull
    private final BigDecimal sum;

    @NotNull
    private final BigDecimal originalSum;

    @Nullable
    private final CurrencyEntity currency;

    @Nullable
    private final BigDecimal currencyRate;

    public SumInCurrency(@NotNull BigDecimal sum, @NotNull BigDecimal originalSum,
                         @Nullable CurrencyEntity currency, @Nullable BigDecimal currencyRate) {
        this.sum = sum;
        this.originalSum = originalSum;
        this.currency = currency;
        this.currencyRate = currencyRate;
    }

    /** The sum in the currency of payment. */
    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    /** The sum in the main currency. */
    @NotNull
    public BigDecimal getOriginalSum() {
        return originalSum;
    }

    @Nullable
    public CurrencyEntity getCurrency() {
        return currency;
    }

    @Nullable
    public BigDecimal getCurrencyRate() {
        return currencyRate;
    }

    @Override
    public int compareTo(@NotNull SumInCurrency o) {
        // BigDecimal's natural order ignores scale, so 10 and 10.00 tie here and the next key
        // decides.
        int result = DECIMALS.compare(originalSum, o.originalSum);
        if (result == 0) {
            result = DECIMALS.compare(sum, o.sum);
        }
        if (result == 0) {
            // Compares currencies by ISO name only; the main currency (null) comes before any
            // named currency.
            result = STRINGS.compare(currency != null ? currency.getIsoName() : null,
                    o.currency != null ? o.currency.getIsoName() : null);
        }
        // Falls back to the rate when the sums and ISO names match. For example, a rate of 90
        // comes before 92.5, and a null rate comes first.
        return result != 0 ? result : DECIMALS.compare(currencyRate, o.currencyRate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SumInCurrency that = (SumInCurrency) o;
        // Uses scale-insensitive decimal checks, so 100 and 100.00 count as equal sums.
        return DecimalUtils.areEqual(sum, that.sum) && DecimalUtils.areEqual(originalSum, that.originalSum)
                && Objects.equals(currency, that.currency) && DecimalUtils.areEqual(currencyRate, that.currencyRate);
    }

    @Override
    public int hashCode() {
        // Leaves out the rate; objects that are equal still get equal hashes, because equals also
        // requires equal currencies and sums.
        return Objects.hash(DecimalUtils.hashCode(sum), DecimalUtils.hashCode(originalSum), currency);
    }

    @Override
    public String toString() {
        // For example, "100 USD (9250)". For the main currency the name is empty, giving "100
        // (100)".
        return String.format("%s %s (%s)", sum, currency != null ? currency.getIsoName() : "", originalSum);
    }
}
