/*
 * Represents a cash payment of a delivery order. It adds no fields to DeliveryPaymentItemDto, so
 * only the subtype distinguishes it from other payment items.
 */
package resto.frontDelivery.dto.paymentitem;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;

/**
 * Оплата наличными.
 */
@DataClass
public class CashDeliveryPaymentItemDto extends DeliveryPaymentItemDto {

    /**
     * Empty; whatever the inherited fields hold after no-argument construction is decided by the
     * base class.
     */
    @ConstructorWithoutArgs
    protected CashDeliveryPaymentItemDto() {
    }

    /**
     * Its parameters mirror the base constructor one to one, in the same order.
     */
    public CashDeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                      @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                      @org.jetbrains.annotations.NotNull BigDecimal sum,
                                      boolean isPrepay,
                                      boolean isPreliminary,
                                      boolean isExternal,
                                      boolean isProcessedExternally,
                                      boolean isFiscalizedExternally,
                                      @Nullable String additionalData,
                                      @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                      @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // Passes all eleven arguments straight through. The five adjacent booleans must stay in
        // this order, because swapping any two still compiles.
        super(id, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
    }
}
