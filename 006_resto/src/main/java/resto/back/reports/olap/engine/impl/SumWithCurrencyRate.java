/*
 * Carries an amount together with optional currency rate info used to convert it. Equality
 * compares sums with DecimalUtils.areEqual, and the hash uses DecimalUtils.hashCode instead of
 * BigDecimal's own methods, so the two must stay consistent. The rate info takes part in both
 * equality and the hash.
 */
package resto.back.reports.olap.engine.impl;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.front.currency.CurrencyEntity;
import resto.front.currency.CurrencyRateInfo;
import resto.utils.DecimalUtils;

/** Значение с информацией для конвертации в валюту. */
public class SumWithCurrencyRate {

    @NotNull
    private BigDecimal originalSum;

    @Nullable
    private CurrencyRateInfo currencyRateInfo;

    /**
     * Leaves both fields unset until the setters are called.
     */
    protected SumWithCurrencyRate() {
    }

    public SumWithCurrencyRate(@NotNull BigDecimal originalSum, @Nullable CurrencyRateInfo currencyRateInfo) {
        this.originalSum = originalSum;
        this.currencyRateInfo = currencyRateInfo;
    }

    public SumWithCurrencyRate(@NotNull BigDecimal originalSum, @Nullable CurrencyEntity currencyEntity, @Nullable BigDecimal currencyRate) {
        // Rate info is created only when both currency and rate are present; if either is null,
        // the sum carries no rate info.
        this(originalSum, currencyEntity != null && currencyRate != null
                ? new CurrencyRateInfo(currencyEntity, currencyRate)
                : null
        );
    }

    @NotNull
    public BigDecimal getOriginalSum() {
        return originalSum;
    }

    public void setOriginalSum(@NotNull BigDecimal originalSum) {
        this.originalSum = originalSum;
    }

    @Nullable
    public CurrencyRateInfo getCurrencyRateInfo() {
        return currencyRateInfo;
    }

    public void setCurrencyRateInfo(@Nullable CurrencyRateInfo currencyRateInfo) {
        this.currencyRateInfo = currencyRateInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a plain SumWithCurrencyRate.
        if (o == null || getClass() != o.getClass()) return false;
        SumWithCurrencyRate that = (SumWithCurrencyRate) o;
        return DecimalUtils.areEqual(originalSum, that.originalSum) &&
                Objects.equals(currencyRateInfo, that.currencyRateInfo);
    }

    @Override
    public int hashCode() {
        // The hash goes through DecimalUtils so that sums that areEqual treats as equal also hash
        // the same.
        return Objects.hash(DecimalUtils.hashCode(originalSum), currencyRateInfo);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("originalSum", originalSum)
                .add("currencyRateInfo", currencyRateInfo)
                .toString();
    }
}
