/*
 * Describes a non-cash delivery payment by bank card, adding an optional card number to the common
 * fields that NonCashDeliveryPaymentItemDto forwards to DeliveryPaymentItemDto. In the public
 * constructor the card number sits between the flags and additionalData, and both are nullable
 * strings, so swapped arguments still compile.
 */
package resto.frontDelivery.dto.paymentitem.noncash;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.ChequeAdditionalInfoDto;
import resto.frontDelivery.dto.paymentitem.OrganizationDetailsInfoDto;

/**
 * Оплата банковской картой: номер карты.
 */
@DataClass
public class CardDeliveryPaymentItemDto extends NonCashDeliveryPaymentItemDto {

    /**
     * Nullable in the field and the getter; nothing here checks its format or length.
     */
    @Nullable
    private final String cardNumber;

    @ConstructorWithoutArgs
    protected CardDeliveryPaymentItemDto() {
        // A final field must be assigned in every constructor, and null matches its nullable
        // contract.
        this.cardNumber = null;
    }

    public CardDeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                      @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                      @org.jetbrains.annotations.NotNull BigDecimal sum,
                                      boolean isPrepay,
                                      boolean isPreliminary,
                                      boolean isExternal,
                                      boolean isProcessedExternally,
                                      boolean isFiscalizedExternally,
                                      @Nullable String cardNumber,
                                      @Nullable String additionalData,
                                      @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                      @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // The card number is left out of the superclass call and is kept only in this class.
        super(id, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.cardNumber = cardNumber;
    }

    @Nullable
    public String getCardNumber() {
        return cardNumber;
    }
}
