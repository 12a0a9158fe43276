/*
 * Carries a delivery payment item settled on credit to a counteragent. The public constructor
 * hands every common payment field up to DeliveryPaymentItemDto in that class's order and keeps
 * only the counteragent here. The protected no-argument constructor leaves the counteragent null,
 * so the getter's not-null contract holds only for objects built with a non-null counteragent.
 */
package resto.frontDelivery.dto.paymentitem.credit;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.ChequeAdditionalInfoDto;
import resto.frontDelivery.dto.paymentitem.DeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.OrganizationDetailsInfoDto;
import resto.frontDelivery.dto.user.UserDto;

/**
 * Оплата в кредит контрагенту.
 */
@DataClass
public class CreditDeliveryPaymentItemDto extends DeliveryPaymentItemDto {

    /**
     * Marked not-null both for bean validation and for static analysis, but no code in the class
     * rejects a null, so a null is caught only where validation is run.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final UserDto counteragent;

    @ConstructorWithoutArgs
    protected CreditDeliveryPaymentItemDto() {
        // A final field must be assigned in every constructor, so the no-argument form sets it to
        // null explicitly.
        this.counteragent = null;
    }

    public CreditDeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                        @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                        @org.jetbrains.annotations.NotNull BigDecimal sum,
                                        boolean isPrepay,
                                        boolean isPreliminary,
                                        boolean isExternal,
                                        boolean isProcessedExternally,
                                        boolean isFiscalizedExternally,
                                        @org.jetbrains.annotations.NotNull UserDto counteragent,
                                        @Nullable String additionalData,
                                        @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                        @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // The counteragent is not part of the superclass call; all other arguments go up unchanged
        // and in the order received.
        super(id, paymentType, sum, isPrepay, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        // Stored as passed, so the caller and this item hold the same UserDto instance.
        this.counteragent = counteragent;
    }

    @org.jetbrains.annotations.NotNull
    public UserDto getCounteragent() {
        return counteragent;
    }
}
