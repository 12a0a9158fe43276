package resto.transfer.th;

import java.math.BigDecimal;
import java.util.Formatter;

import org.jetbrains.annotations.NotNull;

/**
 * Подсуммы скидок
 *
 */
class Discount extends Record {
    /**
     * Сумма скидки чека
     */
    private BigDecimal discountSum;

    Discount(final BigDecimal discountSum) {
        this.discountSum = discountSum;
    }

    @Override
    byte getRecordTypeCode() {
        return 2;
    }

    @Override
    @NotNull
    String formatRecordBody(final Formatter formatter) {
        // The stored sum is written negated, so a discount of 15.50 appears as -15.50.
        return formatter.format("%12.2f", getDiscountSum().negate()).toString();
    }

    public BigDecimal getDiscountSum() {
        return discountSum;
    }

    public void setDiscountSum(BigDecimal discountSum) {
        this.discountSum = discountSum;
    }
}
