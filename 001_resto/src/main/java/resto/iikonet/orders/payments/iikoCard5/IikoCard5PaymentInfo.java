/*
 * Holds an immutable identifier type, identifier and discount sum describing a card payment.
 * Values are fixed at construction and exposed only through getters.
 */
package resto.iikonet.orders.payments.iikoCard5;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

public class IikoCard5PaymentInfo {

    @NotNull
    private final IikoCard5ExternalIdType externalIdType;

    @NotNull
    private final String externalId;

    @NotNull
    private final BigDecimal discountSum;

    /**
     * The default value uses the phone type, an empty identifier and a zero discount, so every
     * field has a value even when nothing was supplied.
     */
    public IikoCard5PaymentInfo() {
        this.externalId = "";
        this.externalIdType = IikoCard5ExternalIdType.PHONE;
        this.discountSum = BigDecimal.ZERO;
    }

    /**
     * Arguments are stored as given; the annotations mark null as not allowed but the constructor
     * performs no check.
     */
    public IikoCard5PaymentInfo(@NotNull IikoCard5ExternalIdType externalIdType, @NotNull String externalId, @NotNull BigDecimal discountSum) {
        this.externalIdType = externalIdType;
        this.externalId = externalId;
        this.discountSum = discountSum;
    }

    @NotNull
    public IikoCard5ExternalIdType getExternalIdType() {
        return externalIdType;
    }

    @NotNull
    public String getExternalId() {
        return externalId;
    }

    @NotNull
    public BigDecimal getDiscountSum() {
        return discountSum;
    }
}
