/*
 * Extends the transaction info item with the journal's document links: the invoice supplier,
 * container id, document id, the opposite account and the transport invoice number, all of them
 * nullable. AlcoholTurnoverJournalReportBuilder creates one of these per query row through the
 * full constructor.
 */
package resto.back.reports.alcohol;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.TransactionType;
import resto.back.store.Product;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.User;
import resto.utils.math.Decimal;

@DataClass
public class AlcoholTransactionJournalItem extends AlcoholTransactionInfoItem {

    /**
     * Supplier read from the incoming invoice that the transaction's document points to, kept
     * apart from the inherited supplier, which comes from the transaction itself.
     */
    @DefaultNull
    @Nullable
    private User invoiceSupplier;

    @DefaultNull
    @Nullable
    private Guid containerId;

    @DefaultNull
    @Nullable
    private Guid documentId;

    @DefaultNull
    @Nullable
    private Account account;

    @Nullable
    private String transportInvoiceNumber;

    /**
     * Public, unlike the parent's protected empty constructor; all five fields declared here start
     * null.
     */
    public AlcoholTransactionJournalItem() {
        super();
    }

    public AlcoholTransactionJournalItem(@NotNull TransactionType transactionType,
                                         User supplier,
                                         @NotNull Decimal debitAmount,
                                         @NotNull Decimal creditAmount,
                                         @Nullable Date date,
                                         @NotNull Product product,
                                         @Nullable Guid containerId,
                                         @Nullable String transportInvoiceNumber,
                                         @Nullable Guid documentId,
                                         @Nullable Account account,
                                         @Nullable User invoiceSupplier) {
        // The producer argument is always null here, so a journal item has no producer until
        // setProducer is called. The parameter order also differs from the parent's, with date and
        // product coming after the amounts.
        super(transactionType, product, null, supplier, date, debitAmount, creditAmount);
        this.containerId = containerId;
        this.transportInvoiceNumber = transportInvoiceNumber;
        this.documentId = documentId;
        this.account = account;
        this.invoiceSupplier = invoiceSupplier;
    }

    @Nullable
    public User getInvoiceSupplier() {
        return invoiceSupplier;
    }

    public void setInvoiceSupplier(@Nullable User invoiceSupplier) {
        this.invoiceSupplier = invoiceSupplier;
    }

    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    public void setContainerId(@Nullable Guid containerId) {
        this.containerId = containerId;
    }

    @Nullable
    public String getTransportInvoiceNumber() {
        return transportInvoiceNumber;
    }

    public void setTransportInvoiceNumber(@Nullable String transportInvoiceNumber) {
        this.transportInvoiceNumber = transportInvoiceNumber;
    }

    @Nullable
    public Guid getDocumentId() {
        return documentId;
    }

    public void setDocumentId(@Nullable Guid documentId) {
        this.documentId = documentId;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    public void setAccount(@Nullable Account account) {
        this.account = account;
    }
}
