/*
 * Persists a bank-card payment of a delivery order, as one subclass row with discriminator "Card"
 * that adds an optional card number to the non-cash payment item. It overrides no payment-type
 * check, so it inherits the non-cash one and accepts any NonCashPaymentType. The public
 * constructor forwards the shared values to the non-cash base and then stores the card number.
 * Hibernate uses the protected no-argument constructor and field access instead.
 */
package resto.delivery.paymentitem.noncash;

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
import resto.delivery.paymentitem.ChequeAdditionalInfo;
import resto.delivery.paymentitem.OrganizationDetailsInfo;
import resto.front.payment.PaymentType;

/**
 * Оплата банковской картой: номер карты.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("Card")
public class CardDeliveryPaymentItem extends NonCashDeliveryPaymentItem {

    /**
     * Optional; null when the caller gave no card number.
     */
    @DefaultNull
    @Nullable
    private String cardNumber;

    @ConstructorWithoutArgs
    protected CardDeliveryPaymentItem() {
    }

    /**
     * cardNumber comes right before additionalData and both are Strings, so swapping the two
     * arguments still compiles and silently stores each value in the other's field.
     */
    public CardDeliveryPaymentItem(@NotNull Guid id,
                                   @NotNull AbstractDeliveryOrder deliveryOrder,
                                   @NotNull PaymentType paymentType,
                                   @NotNull BigDecimal sum,
                                   boolean isPrepay,
                                   boolean isPreliminary,
                                   boolean isExternal,
                                   boolean isProcessedExternally,
                                   boolean isFiscalizedExternally,
                                   @Nullable String cardNumber,
                                   @Nullable String additionalData,
                                   @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                   @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        super(id, deliveryOrder, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.cardNumber = cardNumber;
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(@Nullable String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
