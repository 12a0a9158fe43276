/*
 * Persistent incoming returned invoice whose items are loaded eagerly, kept in order by
 * DocumentItem.NumComparator and handed to the superclass by getModifiableItems. getType ties it
 * to DocumentType.INCOMING_RETURNED_INVOICE, which lists both transaction types its processing
 * posts, so fromTransactionType maps either one back to this document type. For each item with a
 * store it can resolve, doProcessPartially posts a goods transaction. When a revenue account is
 * set it also posts a revenue transaction, and both are tagged with the store's department and the
 * item id.
 */
package resto.back.store;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import com.google.common.collect.Lists;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionSettings;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.front.CafeSetup;
import resto.front.User;
import resto.front.processing.DocumentHeader;

/**
 * Return from a buyer (the counteragent): products sold earlier come back to the stores.
 * Processing it puts each item's product back on its store at the cost it left with (from the
 * expense account, transactions "incoming returned invoice: goods") and takes its sum back from the
 * settlements with the buyer to the revenue account, undoing the sale's revenue ("incoming returned invoice").
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class IncomingReturnedInvoice extends AbstractOutgoingDocument<IncomingReturnedInvoiceItem, DocumentHeader> {

    /** Number of the buyer's document. */
    @DefaultNull
    @Nullable
    private String invoice;

    /** The outgoing invoice the products were sold by. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid outgoingInvoiceId;

    /**
     * The item side holds the reference (mappedBy = "invoice"), and with DELETE_ORPHAN Hibernate
     * deletes an item dropped from the list. The list is final, so the instance Hibernate tracks
     * is never replaced.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "invoice")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<IncomingReturnedInvoiceItem> items = Lists.newArrayList();

    /**
     * Public no-argument constructor used when Hibernate loads the entity.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public IncomingReturnedInvoice() {
    }

    public IncomingReturnedInvoice(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull java.util.Date dateIncoming,
                                   @Nullable User buyer, @Nullable Store defaultStore, @Nullable Account revenueAccount, @Nullable Account accountTo) {
        super(documentNumber, dateIncoming, buyer, defaultStore, revenueAccount, accountTo);
    }

    @Override
    public DocumentType getType() {
        return DocumentType.INCOMING_RETURNED_INVOICE;
    }

    @Override
    protected List<IncomingReturnedInvoiceItem> getModifiableItems() {
        return items;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected TransactionType getCostTransactionType() {
        // The same type as the goods transaction that doProcessPartially posts for each item.
        return TransactionType.INCOMING_RETURNED_INVOICE_RETURN_GOOD;
    }

    @Override
    protected void doProcessPartially(Collection<IncomingReturnedInvoiceItem> itemsToProcess) {
        // Example: an item with no store, default store S, no income sum and a sum after discount
        // of 100, with revenue account R set. It posts a goods transaction of 0 on S and a revenue
        // transaction of 100, both for the department of S.
        for (IncomingReturnedInvoiceItem item : itemsToProcess) {
            Store store = item.getStore() != null ? item.getStore() : getDefaultStore();
            // Items with neither their own store nor a default store are skipped and post no
            // transactions.
            if (store == null) {
                continue;
            }
            // The parts are getAccountTo() and the store's stock of the item's product and amount;
            // the sum falls back to zero when the item has no income sum.
            new AccountingTransaction(new TransactionSettings(getDateIncoming(), TransactionType.INCOMING_RETURNED_INVOICE_RETURN_GOOD,
                    new AccountingTransactionPart(getAccountTo()),
                    new AccountingTransactionPart(store, item.getProduct(), item.getAmount()),
                    item.getIncomeSum() != null ? item.getIncomeSum() : BigDecimal.ZERO)
                    .department(store.getDepartment()).documentItem(item.getId()), this).save();
            // Without a revenue account only the goods transaction is posted. The revenue
            // transaction uses the cafe's suppliers account for the document's counteragent and
            // the item's sum after discount.
            if (getRevenueAccount() != null) {
                new AccountingTransaction(new TransactionSettings(getDateIncoming(), TransactionType.INCOMING_RETURNED_INVOICE,
                        new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getSuppliersAccount(), getSupplier()),
                        new AccountingTransactionPart(getRevenueAccount()),
                        item.getSumAfterDiscount())
                        .department(store.getDepartment()).documentItem(item.getId()), this).save();
            }
        }
    }

    /** Returns are not made from sales: they have no header. */
    @Nullable
    @Override
    public DocumentHeader getHeader() {
        return null;
    }

    @Nullable
    public String getInvoice() {
        return invoice;
    }

    @Nullable
    public Guid getOutgoingInvoiceId() {
        return outgoingInvoiceId;
    }

    public void setOutgoingInvoiceId(@Nullable Guid outgoingInvoiceId) {
        // Runs updating() before the change and update() after it, as the setters of the other
        // entities here do.
        updating();
        this.outgoingInvoiceId = outgoingInvoiceId;
        update();
    }
}
