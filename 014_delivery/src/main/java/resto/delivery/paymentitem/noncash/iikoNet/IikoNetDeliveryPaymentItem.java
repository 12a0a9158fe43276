/*
 * Persists a delivery-order payment by a network loyalty card, with discriminator "INet". It
 * carries an optional card number, an external guest id with its type, and the discount the
 * program gave. Like the other loyalty-card item, its constructor has no prepay parameter, always
 * passes false to the non-cash base and then stores the four extra values. Hibernate creates
 * instances through the protected no-argument constructor and writes fields directly. The
 * inherited check accepts any NonCashPaymentType.
 */
package resto.delivery.paymentitem.noncash.iikoNet;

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
import resto.delivery.paymentitem.noncash.NonCashDeliveryPaymentItem;
import resto.front.payment.PaymentType;

/**
 * Оплата картой сетевой программы лояльности: карта, внешний id гостя и скидка, которую дала программа.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("INet")
public class IikoNetDeliveryPaymentItem extends NonCashDeliveryPaymentItem {

    @DefaultNull
    @Nullable
    private String cardNumber;

    /**
     * Nothing ties this to externalId: either may be null while the other is set, and each has its
     * own setter.
     */
    @DefaultNull
    @Nullable
    private IikoNetExternalIdType externalIdType;

    @DefaultNull
    @Nullable
    private String externalId;

    /**
     * Nullable and kept apart from the payment sum; nothing here subtracts it from that sum or
     * checks it against it.
     */
    @DefaultNull
    @Nullable
    private BigDecimal discount;

    @ConstructorWithoutArgs
    protected IikoNetDeliveryPaymentItem() {
    }

    /**
     * Four nullable extras follow the flags, and two of them are Strings (cardNumber and
     * externalId), so their order has to be matched exactly. The first boolean is isPreliminary,
     * since there is no isPrepay.
     */
    public IikoNetDeliveryPaymentItem(@NotNull Guid id,
                                      @NotNull AbstractDeliveryOrder deliveryOrder,
                                      @NotNull PaymentType paymentType,
                                      @NotNull BigDecimal sum,
                                      boolean isPreliminary,
                                      boolean isExternal,
                                      boolean isProcessedExternally,
                                      boolean isFiscalizedExternally,
                                      @Nullable String cardNumber,
                                      @Nullable IikoNetExternalIdType externalIdType,
                                      @Nullable String externalId,
                                      @Nullable BigDecimal discount,
                                      @Nullable String additionalData,
                                      @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                      @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        // Such a payment is never a prepay.
        super(id, deliveryOrder, paymentType, sum, false, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.cardNumber = cardNumber;
        this.externalIdType = externalIdType;
        this.externalId = externalId;
        this.discount = discount;
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(@Nullable String cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Nullable
    public IikoNetExternalIdType getExternalIdType() {
        return externalIdType;
    }

    public void setExternalIdType(@Nullable IikoNetExternalIdType externalIdType) {
        this.externalIdType = externalIdType;
    }

    @Nullable
    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(@Nullable String externalId) {
        this.externalId = externalId;
    }

    @Nullable
    public BigDecimal getDiscount() {
        return discount;
    }

    /**
     * Accepts null, which clears a discount already stored.
     */
    public void setDiscount(@Nullable BigDecimal discount) {
        this.discount = discount;
    }
}
