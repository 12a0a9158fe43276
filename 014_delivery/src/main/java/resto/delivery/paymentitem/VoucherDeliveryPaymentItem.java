/*
 * Makes the voucher kind of delivery payment entity, stored under the discriminator value Vouch.
 * It adds a voucher count, reports that count as its item count and accepts only voucher payment
 * types.
 */
package resto.delivery.paymentitem;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.front.payment.PaymentType;
import resto.front.payment.VoucherPaymentType;

/**
 * Оплата сертификатами (ваучерами): их число.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("Vouch")
public class VoucherDeliveryPaymentItem extends DeliveryPaymentItem {

    /**
     * Number of vouchers. It is not checked, so zero or a negative value is kept as given, and the
     * no-argument constructor leaves it at 0.
     */
    private int count;

    @ConstructorWithoutArgs
    protected VoucherDeliveryPaymentItem() {
    }

    /**
     * count comes right after the flags and before additionalData, so the argument order differs
     * from the write-off item, whose extra values come last.
     */
    public VoucherDeliveryPaymentItem(@NotNull Guid id,
                                      @NotNull AbstractDeliveryOrder deliveryOrder,
                                      @NotNull PaymentType paymentType,
                                      @NotNull BigDecimal sum,
                                      boolean isPrepay,
                                      boolean isPreliminary,
                                      boolean isExternal,
                                      boolean isProcessedExternally,
                                      boolean isFiscalizedExternally,
                                      int count,
                                      @Nullable String additionalData,
                                      @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                      @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        super(id, deliveryOrder, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.count = count;
    }

    /**
     * Accepts VoucherPaymentType and its subclasses only.
     */
    @Override
    protected boolean isPaymentTypeAcceptable(@NotNull PaymentType realType) {
        return realType instanceof VoucherPaymentType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reports the voucher count as the item count, so three vouchers give 3; a later setCount
     * changes this result too.
     */
    @Override
    public int getItemsCount() {
        return count;
    }
}
