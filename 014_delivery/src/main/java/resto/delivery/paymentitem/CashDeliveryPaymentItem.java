/*
 * Makes the cash kind of delivery payment entity, stored under the discriminator value Cash. It
 * adds no data of its own and only narrows the payment types the base item accepts.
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
import resto.front.payment.CashPaymentType;
import resto.front.payment.PaymentType;

/**
 * Оплата наличными.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("Cash")
public class CashDeliveryPaymentItem extends DeliveryPaymentItem {

    @ConstructorWithoutArgs
    protected CashDeliveryPaymentItem() {
    }

    /**
     * Passes every argument to the base item unchanged; cash keeps no extra state.
     */
    public CashDeliveryPaymentItem(@NotNull Guid id,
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
                                   @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        super(id, deliveryOrder, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
    }

    /**
     * Accepts CashPaymentType and any subclass of it; every other payment type fails this check.
     */
    @Override
    protected boolean isPaymentTypeAcceptable(@NotNull PaymentType realType) {
        return realType instanceof CashPaymentType;
    }
}
