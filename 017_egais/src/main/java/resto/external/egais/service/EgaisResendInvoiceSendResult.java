/*
 * Pairs a list of incoming invoices with an integer request count, in a @DataClass holder that
 * callers fill through the public constructor or the setters.
 */
package resto.external.egais.service;

import com.google.common.base.MoreObjects;

import java.util.List;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.utils.collect.CollectionsUtil;

@DataClass
public class EgaisResendInvoiceSendResult {
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<EgaisIncomingInvoice> invoicesToConfirm;
    private int requestsCount;

    /**
     * Leaves the list null and the count at zero, so getInvoicesToConfirm returns null until the
     * setter supplies a list.
     */
    protected EgaisResendInvoiceSendResult() {
        this.invoicesToConfirm = null;
    }

    public EgaisResendInvoiceSendResult(@org.jetbrains.annotations.NotNull List<EgaisIncomingInvoice> invoicesToConfirm, int requestsCount) {
        this.invoicesToConfirm = invoicesToConfirm;
        this.requestsCount = requestsCount;
    }

    @org.jetbrains.annotations.NotNull
    public List<EgaisIncomingInvoice> getInvoicesToConfirm() {
        return this.invoicesToConfirm;
    }

    public void setInvoicesToConfirm(@org.jetbrains.annotations.NotNull List<EgaisIncomingInvoice> invoicesToConfirm) {
        this.invoicesToConfirm = invoicesToConfirm;
    }

    public int getRequestsCount() {
        return this.requestsCount;
    }

    public void setRequestsCount(final int requestsCount) {
        this.requestsCount = requestsCount;
    }


    @Override
    public String toString() {
        // Shows the invoice list only as the value CollectionsUtil.tryGetSize gives for it, not
        // its elements, next to the raw request count.
        return MoreObjects.toStringHelper(this)
                .add("invoicesToConfirm", CollectionsUtil.tryGetSize(this.invoicesToConfirm))
                .add("requestsCount", this.requestsCount)
                .toString();
    }
}
