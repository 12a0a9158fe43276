/*
 * Holds the outcome of creating an outgoing EGAIS invoice: the invoice, which may be null, and the
 * list of queries produced with it.
 */
package resto.external.egais.service;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.external.egais.model.entities.EgaisAbstractQuery;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;

@DataClass
public class EgaisInvoiceCreateResult {
    @Nullable
    private EgaisOutgoingInvoice invoice;

    @NotNull
    private List<EgaisAbstractQuery<?>> queries;

    /**
     * The no-argument form leaves invoice null but gives a new empty list, so queries is not null
     * on this path.
     */
    protected EgaisInvoiceCreateResult() {
        invoice = null;
        queries = new ArrayList<>();
    }

    /**
     * Both arguments are stored as given, so the caller's list is the one kept.
     */
    public EgaisInvoiceCreateResult(@Nullable EgaisOutgoingInvoice invoice, @NotNull List<EgaisAbstractQuery<?>> queries) {
        this.invoice = invoice;
        this.queries = queries;
    }
}
