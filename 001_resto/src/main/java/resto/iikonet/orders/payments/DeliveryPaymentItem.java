/*
 * Builds this package's view of a delivery payment item from a resto.delivery payment item,
 * holding its sum, payment type, flags and optional cheque and organization details. The
 * constructor wraps the payment type and each present nested detail object in this package's own
 * types. Only additionalData can be changed afterwards, through its setter; every other field is
 * final.
 */
package resto.iikonet.orders.payments;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DefaultBool;
import resto.iikonet.rmsSettings.paymentTypes.PaymentType;

public class DeliveryPaymentItem {
    @NotNull
    private final BigDecimal sum;
    @NotNull
    private final PaymentType paymentType;
    @Nullable
    private String additionalData;
    private final boolean isProcessedExternally;
    @DefaultBool(false)
    private final boolean isFiscalizedExternally;
    private final boolean isPreliminary;
    private final boolean isExternal;
    @Nullable
    private final ChequeAdditionalInfo chequeAdditionalInfo;

    @Nullable
    private final OrganizationDetailsInfo organizationDetailsInfo;

    public DeliveryPaymentItem(resto.delivery.paymentitem.DeliveryPaymentItem e) {
        paymentType = new PaymentType(e.getPaymentType());
        sum = e.getSum();
        // A prepay also counts as processed externally: a source item with isPrepay true and
        // isProcessedExternally false yields true here.
        isProcessedExternally = e.isProcessedExternally() || e.isPrepay();
        isFiscalizedExternally = e.isFiscalizedExternally();
        isPreliminary = e.isPreliminary();
        isExternal = e.isExternal();
        additionalData = e.getAdditionalData();
        // A new ChequeAdditionalInfo is built only when the source has one, so a null source
        // detail stays null rather than turning into an empty wrapper; the organization details
        // below follow the same rule.
        chequeAdditionalInfo = e.getChequeAdditionalInfo() != null ?
                new ChequeAdditionalInfo(e.getChequeAdditionalInfo()) : null;
        organizationDetailsInfo = e.getOrganizationDetailsInfo() != null ?
                new OrganizationDetailsInfo(e.getOrganizationDetailsInfo()) : null;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @NotNull
    public PaymentType getPaymentType() {
        return paymentType;
    }

    @Nullable
    public String getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(@Nullable String additionalData) {
        this.additionalData = additionalData;
    }

    public boolean isProcessedExternally() {
        return isProcessedExternally;
    }

    public boolean isFiscalizedExternally() {
        return isFiscalizedExternally;
    }

    public boolean isPreliminary() {
        return isPreliminary;
    }

    public boolean isExternal() {
        return isExternal;
    }

    @Nullable
    public ChequeAdditionalInfo getChequeAdditionalInfo() {
        return chequeAdditionalInfo;
    }

    @Nullable
    public OrganizationDetailsInfo getOrganizationDetailsInfo() {
        return organizationDetailsInfo;
    }
}
