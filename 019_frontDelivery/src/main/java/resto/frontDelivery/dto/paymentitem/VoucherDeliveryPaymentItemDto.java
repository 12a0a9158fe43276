/*
 * Represents a voucher payment of a delivery order. It adds the voucher count to the common
 * DeliveryPaymentItemDto fields and passes everything else to the base class.
 */
package resto.frontDelivery.dto.paymentitem;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;

/**
 * Оплата сертификатами (ваучерами): их число.
 */
@DataClass
public class VoucherDeliveryPaymentItemDto extends DeliveryPaymentItemDto {

    /**
     * Primitive, so the no-argument constructor gives 0, and no range is checked.
     */
    private final int count;

    @ConstructorWithoutArgs
    protected VoucherDeliveryPaymentItemDto() {
        this.count = 0;
    }

    /**
     * count sits between the booleans and additionalData, a position the cash item does not have,
     * so argument lists cannot be copied from the other payment items unchanged.
     */
    public VoucherDeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                         @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                         @org.jetbrains.annotations.NotNull BigDecimal sum,
                                         boolean isPrepay,
                                         boolean isPreliminary,
                                         boolean isExternal,
                                         boolean isProcessedExternally,
                                         boolean isFiscalizedExternally,
                                         int count,
                                         @Nullable String additionalData,
                                         @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                         @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // The base class is initialized first; count is assigned only after it returns.
        super(id, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.count = count;
    }

    /**
     * Returns 0 for an instance built by the no-argument constructor.
     */
    public int getCount() {
        return count;
    }
}
