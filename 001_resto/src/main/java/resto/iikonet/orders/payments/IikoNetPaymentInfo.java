/*
 * Holds a payment's external id, the kind of that id and a discount sum; every field is final and
 * non-null.
 */
package resto.iikonet.orders.payments;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.frontDelivery.dto.paymentitem.noncash.iikoNet.IikoNetExternalIdTypeDto;

public class IikoNetPaymentInfo {

    @NotNull
    private final IikoNetExternalIdTypeDto externalIdType;

    @NotNull
    private final String externalId;

    @NotNull
    private final BigDecimal discountSum;

    /**
     * The no-argument form fills in defaults, type ID, an empty id and a zero discount, so the
     * getters never return null even when nothing was supplied.
     */
    public IikoNetPaymentInfo() {
        this.externalId = "";
        this.externalIdType = IikoNetExternalIdTypeDto.ID;
        this.discountSum = BigDecimal.ZERO;
    }

    public IikoNetPaymentInfo(@NotNull IikoNetExternalIdTypeDto externalIdType,
                              @NotNull String externalId,
                              @NotNull BigDecimal discountSum) {
        this.externalIdType = externalIdType;
        this.externalId = externalId;
        this.discountSum = discountSum;
    }

    @NotNull
    public IikoNetExternalIdTypeDto getExternalIdType() {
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
