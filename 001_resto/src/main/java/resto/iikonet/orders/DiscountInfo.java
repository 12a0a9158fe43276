/*
 * Mutable holder for an order's discount data: a card type id, a card slip string and one sum that
 * stands for either a discount or an increase. Each field may be null, both when constructed and
 * when set later.
 */
package resto.iikonet.orders;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class DiscountInfo {
    @Nullable
    private UUID discountCardTypeId;
    @Nullable
    private String discountCardSlip;
    @Nullable
    private BigDecimal discountOrIncreaseSum;

    /**
     * Takes all three values at once. Pass null for any value that does not apply.
     */
    public DiscountInfo(
            @Nullable UUID discountCardTypeId,
            @Nullable String discountCardSlip,
            @Nullable BigDecimal discountOrIncreaseSum) {
        this.discountCardTypeId = discountCardTypeId;
        this.discountCardSlip = discountCardSlip;
        this.discountOrIncreaseSum = discountOrIncreaseSum;
    }

    @Nullable
    public UUID getDiscountCardTypeId() {
        return discountCardTypeId;
    }

    /**
     * Like the other setters, this replaces the value in place with no checks, so every holder of
     * this instance sees the change.
     */
    public void setDiscountCardTypeId(@Nullable UUID discountCardTypeId) {
        this.discountCardTypeId = discountCardTypeId;
    }

    @Nullable
    public String getDiscountCardSlip() {
        return discountCardSlip;
    }

    public void setDiscountCardSlip(@Nullable String discountCardSlip) {
        this.discountCardSlip = discountCardSlip;
    }

    @Nullable
    public BigDecimal getDiscountOrIncreaseSum() {
        return discountOrIncreaseSum;
    }

    public void setDiscountOrIncreaseSum(@Nullable BigDecimal discountOrIncreaseSum) {
        this.discountOrIncreaseSum = discountOrIncreaseSum;
    }
}
