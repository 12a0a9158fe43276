/*
 * Persists a delivery-order payment through an outside payment system, as one subclass row with
 * discriminator "ExtAp" that adds a free-form customData string to the non-cash item. The
 * constructor forwards the shared values to the non-cash base and then stores customData.
 * Hibernate builds instances through the protected no-argument constructor and writes fields
 * directly. Its payment-type check replaces the non-cash one rather than adding to it, and accepts
 * only ExternalApiPaymentType.
 */
package resto.delivery.paymentitem.noncash;

import java.math.BigDecimal;

import javax.persistence.Column;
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
import resto.front.payment.ExternalApiPaymentType;
import resto.front.payment.PaymentType;

/**
 * Оплата внешней платёжной системой: её данные.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("ExtAp")
public class ExternalApiDeliveryPaymentItem extends NonCashDeliveryPaymentItem {

    /**
     * Mapped to a column of length 4000, so text longer than that does not fit the column.
     */
    @DefaultNull
    @Column(length = 4000)
    @Nullable
    private String customData;

    @ConstructorWithoutArgs
    protected ExternalApiDeliveryPaymentItem() {
    }

    /**
     * Unlike the card items, additionalData precedes customData here. Both are Strings, so a
     * caller that copies the argument order from another subclass swaps them without a compile
     * error.
     */
    public ExternalApiDeliveryPaymentItem(@NotNull Guid id,
                                          @NotNull AbstractDeliveryOrder deliveryOrder,
                                          @NotNull PaymentType paymentType,
                                          @NotNull BigDecimal sum,
                                          boolean isPrepay,
                                          boolean isPreliminary,
                                          boolean isExternal,
                                          boolean isProcessedExternally,
                                          boolean isFiscalizedExternally,
                                          @Nullable String additionalData,
                                          @Nullable String customData,
                                          @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                          @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        super(id, deliveryOrder, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.customData = customData;
    }

    @Override
    protected boolean isPaymentTypeAcceptable(@NotNull PaymentType realType) {
        // The inherited check is not called, so acceptance depends on this instanceof test alone.
        return realType instanceof ExternalApiPaymentType;
    }

    @Nullable
    public String getCustomData() {
        return customData;
    }

    public void setCustomData(@Nullable String customData) {
        this.customData = customData;
    }
}
