/*
 * Makes the write-off kind of delivery payment entity, stored under the discriminator value Wrtof.
 * It adds an optional reason and ratio and accepts only write-off payment types; everything else
 * is passed to the base item.
 */
package resto.delivery.paymentitem;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.front.payment.PaymentType;
import resto.front.payment.WriteoffPaymentType;

/**
 * Списание: причина и доля суммы заказа, которая списывается.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("Wrtof")
public class WriteoffDeliveryPaymentItem extends DeliveryPaymentItem {

    @DefaultNull
    @Nullable
    private String reason;

    /**
     * Stored as given; nothing here checks its range or derives the payment sum from it.
     */
    @DefaultNull
    @Nullable
    private BigDecimal ratio;

    @ConstructorWithoutArgs
    protected WriteoffDeliveryPaymentItem() {
    }

    /**
     * reason and ratio are the last two arguments, after organizationDetailsInfo, and both may be
     * null.
     */
    public WriteoffDeliveryPaymentItem(@NotNull Guid id,
                                       @NotNull AbstractDeliveryOrder deliveryOrder,
                                       @NotNull PaymentType paymentType,
                                       @NotNull BigDecimal sum,
                                       boolean isPrepay,
                                       boolean isPreliminary,
                                       boolean isExternal,
                                       boolean isProcessedExternally,
                                       boolean isFiscalizedExternally,
                                       @Nullable String additionalData,
                                       @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                       @Nullable OrganizationDetailsInfo organizationDetailsInfo,
                                       @Nullable String reason,
                                       @Nullable BigDecimal ratio) {
        super(id, deliveryOrder, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.reason = reason;
        this.ratio = ratio;
    }

    /**
     * Accepts WriteoffPaymentType and its subclasses; a cash or voucher type fails this check.
     */
    @Override
    protected boolean isPaymentTypeAcceptable(@NotNull PaymentType realType) {
        return realType instanceof WriteoffPaymentType;
    }

    @Nullable
    public String getReason() {
        return reason;
    }

    public void setReason(@Nullable String reason) {
        this.reason = reason;
    }

    @Nullable
    public BigDecimal getRatio() {
        return ratio;
    }

    public void setRatio(@Nullable BigDecimal ratio) {
        this.ratio = ratio;
    }
}
