/*
 * Describes an iikoNet non-cash payment: the base payment fields plus a card number, an external
 * id type, an external id value and a discount. Lombok @Getter and @Setter generate accessors only
 * for this class's own fields. Because cardNumber is final, it gets a getter but no setter, while
 * externalIdType, externalId and discount can be replaced after construction. The full constructor
 * always passes false for the base prepay flag.
 */
package resto.frontDelivery.dto.paymentitem.noncash.iikoNet;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.ChequeAdditionalInfoDto;
import resto.frontDelivery.dto.paymentitem.OrganizationDetailsInfoDto;
import resto.frontDelivery.dto.paymentitem.noncash.NonCashDeliveryPaymentItemDto;

/**
 * Безналичный DeliveryPaymentItemDto iikoNet
 */
@Getter
@Setter
@DataClass
public class IikoNetDeliveryPaymentItemDto extends NonCashDeliveryPaymentItemDto {

    /**
     * номер карты
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String cardNumber;

    /**
     * Тип внешнего ID карты
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private IikoNetExternalIdTypeDto externalIdType;

    /**
     * Внешний ID карты
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String externalId;


    /**
     * Unlike the other fields, discount carries only the JetBrains annotation, so Hibernate bean
     * validation does not require it.
     */
    private @org.jetbrains.annotations.NotNull BigDecimal discount;

    /**
     * Only cardNumber needs an assignment, because it is final; the other fields stay null. The
     * implicit super() call leaves the base required fields null as well.
     */
    protected IikoNetDeliveryPaymentItemDto() {
        this.cardNumber = null;
    }

    public IikoNetDeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                         @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                         @org.jetbrains.annotations.NotNull BigDecimal sum, boolean isPreliminary, boolean isExternal,
                                         boolean isProcessedExternally, boolean isFiscalizedExternally,
                                         @org.jetbrains.annotations.NotNull String cardNumber,
                                         @org.jetbrains.annotations.NotNull IikoNetExternalIdTypeDto externalIdType,
                                         @org.jetbrains.annotations.NotNull String externalId,
                                         @org.jetbrains.annotations.NotNull BigDecimal discount,
                                         @Nullable String additionalData, @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                         @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // The prepay argument is fixed to false and is not a constructor parameter, so every item
        // built here reports isPrepay() as false.
        super(id, paymentType, sum, false, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        // The four values are stored as given, with no null or format check.
        this.cardNumber = cardNumber;
        this.externalIdType = externalIdType;
        this.externalId = externalId;
        this.discount = discount;
    }

}
