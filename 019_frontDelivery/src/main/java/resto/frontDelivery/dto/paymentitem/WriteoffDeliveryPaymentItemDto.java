/*
 * Represents a write-off payment of a delivery order. It adds a reason and a ratio to the common
 * DeliveryPaymentItemDto fields; the rest goes to the base class.
 */
package resto.frontDelivery.dto.paymentitem;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;

/**
 * Списание: причина и доля суммы заказа, которая списывается.
 */
@DataClass
public class WriteoffDeliveryPaymentItemDto extends DeliveryPaymentItemDto {

    @Nullable
    private final String reason;

    /**
     * Nullable, and no range or scale is checked here.
     */
    @Nullable
    private final BigDecimal ratio;

    /**
     * Required by ConstructorWithoutArgs; sets reason and ratio to null.
     */
    @ConstructorWithoutArgs
    protected WriteoffDeliveryPaymentItemDto() {
        this.reason = null;
        this.ratio = null;
    }

    /**
     * reason and additionalData are adjacent Strings, and ratio falls between additionalData and
     * chequeAdditionalInfo, so the base argument order is interleaved with this class's own
     * fields, and swapping the two Strings compiles unnoticed.
     */
    public WriteoffDeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                          @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                          @org.jetbrains.annotations.NotNull BigDecimal sum,
                                          boolean isPrepay,
                                          boolean isPreliminary,
                                          boolean isExternal,
                                          boolean isProcessedExternally,
                                          boolean isFiscalizedExternally,
                                          @Nullable String reason,
                                          @Nullable String additionalData,
                                          @Nullable BigDecimal ratio,
                                          @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                          @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // The shared fields go to the base class first, skipping reason and ratio, which are
        // assigned only afterwards.
        super(id, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.reason = reason;
        this.ratio = ratio;
    }

    @Nullable
    public String getReason() {
        return reason;
    }

    @Nullable
    public BigDecimal getRatio() {
        return ratio;
    }
}
