/*
 * Persists a delivery-order payment made on credit to a counteragent, as one subclass row of the
 * delivery payment item hierarchy that the discriminator "Credt" tells apart from the others. The
 * public constructor hands every shared value to the base payment item and then records the
 * counteragent, the only field this subclass adds. Hibernate builds instances through the
 * protected no-argument constructor instead and, with field access, fills fields directly. The
 * override of the payment-type check narrows the accepted types to credit ones.
 */
package resto.delivery.paymentitem.credit;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.paymentitem.ChequeAdditionalInfo;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.paymentitem.OrganizationDetailsInfo;
import resto.front.User;
import resto.front.payment.CreditPaymentType;
import resto.front.payment.PaymentType;

/**
 * Оплата в кредит контрагенту.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("Credt")
public class CreditDeliveryPaymentItem extends DeliveryPaymentItem {

    /**
     * Required counteragent of the credit; with field access Hibernate writes it directly on load,
     * not through the setter.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private User counteragent;

    /**
     * Left empty for Hibernate, which creates instances this way before filling fields, so
     * counteragent is null until then.
     */
    @ConstructorWithoutArgs
    protected CreditDeliveryPaymentItem() {
    }

    public CreditDeliveryPaymentItem(@NotNull Guid id,
                                     @NotNull AbstractDeliveryOrder deliveryOrder,
                                     @NotNull PaymentType paymentType,
                                     @NotNull BigDecimal sum,
                                     boolean isPrepay,
                                     boolean isPreliminary,
                                     boolean isExternal,
                                     boolean isProcessedExternally,
                                     boolean isFiscalizedExternally,
                                     @NotNull User counteragent,
                                     @Nullable String additionalData,
                                     @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                     @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        super(id, deliveryOrder, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.counteragent = counteragent;
    }

    @Override
    protected boolean isPaymentTypeAcceptable(@NotNull PaymentType realType) {
        // Accepts CreditPaymentType and its subclasses only; this class extends the general
        // payment item rather than the non-cash one, so this test is the whole rule it applies.
        return realType instanceof CreditPaymentType;
    }

    @NotNull
    public User getCounteragent() {
        return counteragent;
    }

    public void setCounteragent(@NotNull User counteragent) {
        this.counteragent = counteragent;
    }
}
