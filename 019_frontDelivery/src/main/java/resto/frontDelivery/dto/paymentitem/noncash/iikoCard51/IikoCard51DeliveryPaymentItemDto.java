/*
 * Describes a non-cash delivery payment by loyalty card. Besides the common fields, it holds the
 * credential the guest is searched by and a search scope telling where to look. Its public
 * constructor takes four flags instead of the usual five, with no prepay parameter, and puts
 * credential and searchScope before the nullable extras. The protected no-argument constructor
 * leaves both fields null.
 */
package resto.frontDelivery.dto.paymentitem.noncash.iikoCard51;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.ChequeAdditionalInfoDto;
import resto.frontDelivery.dto.paymentitem.OrganizationDetailsInfoDto;
import resto.frontDelivery.dto.paymentitem.noncash.NonCashDeliveryPaymentItemDto;

/**
 * Оплата картой программы лояльности: данные, по которым ищется гость, и где их искать.
 */
@DataClass
public class IikoCard51DeliveryPaymentItemDto extends NonCashDeliveryPaymentItemDto {

    /**
     * Not-null both for validation and for static analysis; its content is not checked here.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String credential;

    /**
     * Paired with the credential: the public constructor requires both, and the getters return
     * them unchanged.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final IikoCard51SearchScopeDto searchScope;

    /**
     * Both final fields must be assigned in every constructor, so they are set to null here.
     */
    @ConstructorWithoutArgs
    protected IikoCard51DeliveryPaymentItemDto() {
        this.credential = null;
        this.searchScope = null;
    }

    /**
     * A positional call written for a sibling item does not fit here: it passes five flags, while
     * this constructor expects four flags followed by two not-null values.
     */
    public IikoCard51DeliveryPaymentItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                            @org.jetbrains.annotations.NotNull PaymentTypeDto paymentType,
                                            @org.jetbrains.annotations.NotNull BigDecimal sum,
                                            boolean isPreliminary,
                                            boolean isExternal,
                                            boolean isProcessedExternally,
                                            boolean isFiscalizedExternally,
                                            @org.jetbrains.annotations.NotNull String credential,
                                            @org.jetbrains.annotations.NotNull IikoCard51SearchScopeDto searchScope,
                                            @Nullable String additionalData,
                                            @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                            @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // Such a payment is never a prepay.
        super(id, paymentType, sum, false, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        this.credential = credential;
        this.searchScope = searchScope;
    }

    @org.jetbrains.annotations.NotNull
    public String getCredential() {
        return credential;
    }

    @org.jetbrains.annotations.NotNull
    public IikoCard51SearchScopeDto getSearchScope() {
        return searchScope;
    }
}
