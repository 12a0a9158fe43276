/*
 * Persists a loyalty-card payment of a delivery order, with discriminator "IC51". It holds the
 * credential the guest is looked up by and the scope to search it in. The constructor takes no
 * prepay flag: it passes false to the non-cash base and then stores both lookup values, so no item
 * built through it is a prepay. The inherited check accepts any NonCashPaymentType.
 */
package resto.delivery.paymentitem.noncash.iikoCard51;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.paymentitem.ChequeAdditionalInfo;
import resto.delivery.paymentitem.OrganizationDetailsInfo;
import resto.delivery.paymentitem.noncash.NonCashDeliveryPaymentItem;
import resto.front.payment.PaymentType;

/**
 * Оплата картой программы лояльности: данные, по которым ищется гость, и где их искать.
 */
@Entity
@AccessType("field")
@DiscriminatorValue("IC51")
public class IikoCard51DeliveryPaymentItem extends NonCashDeliveryPaymentItem {

    /**
     * Required by annotation, yet the no-argument constructor leaves it null until Hibernate
     * writes the loaded value.
     */
    @org.jetbrains.annotations.NotNull
    private String credential;

    /**
     * Each of the two lookup values has its own setter, so changing the credential leaves the
     * scope as it was.
     */
    @org.jetbrains.annotations.NotNull
    private IikoCard51SearchScope searchScope;

    @ConstructorWithoutArgs
    protected IikoCard51DeliveryPaymentItem() {
    }

    /**
     * Unlike the other non-cash items, this constructor has no isPrepay parameter, so positional
     * arguments shift: the first boolean here is isPreliminary, not isPrepay.
     */
    public IikoCard51DeliveryPaymentItem(@NotNull Guid id,
                                         @NotNull AbstractDeliveryOrder deliveryOrder,
                                         @NotNull PaymentType paymentType,
                                         @NotNull BigDecimal sum,
                                         boolean isPreliminary,
                                         boolean isExternal,
                                         boolean isProcessedExternally,
                                         boolean isFiscalizedExternally,
                                         @NotNull String credential,
                                         @NotNull IikoCard51SearchScope searchScope,
                                         @Nullable String additionalData,
                                         @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                         @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        // Such a payment is never a prepay.
        super(id, deliveryOrder, paymentType, sum, false, isPreliminary, isExternal, isProcessedExternally, isFiscalizedExternally,
                additionalData, chequeAdditionalInfo, organizationDetailsInfo);
        // Both lookup values are stored as given, after the base constructor has run.
        this.credential = credential;
        this.searchScope = searchScope;
    }

    @NotNull
    public String getCredential() {
        return credential;
    }

    public void setCredential(@NotNull String credential) {
        this.credential = credential;
    }

    @NotNull
    public IikoCard51SearchScope getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(@NotNull IikoCard51SearchScope searchScope) {
        this.searchScope = searchScope;
    }
}
