package resto.back.store;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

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
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.front.User;
import resto.front.processing.DocumentHeader;

/**
 * Returned invoice: products returned to a supplier (the counteragent). Processing it moves the
 * cost of the products from their stores to the expense account (transactions "returned
 * invoice") and their sum from the revenue account to the settlements with the supplier
 * ("returned invoice revenue").
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class ReturnedInvoice extends AbstractOutgoingDocument<ReturnedInvoiceItem, DocumentHeader> {

    /** Number of the invoice of the supplier. */
    @DefaultNull
    @Nullable
    private String invoice;

    /** The incoming invoice the products came by. */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid incomingInvoiceId;

    /**
     * mappedBy must match the field name "invoice" in ReturnedInvoiceItem; items load ordered by
     * number, and one removed from the list is deleted.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "invoice")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<ReturnedInvoiceItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public ReturnedInvoice() {
    }

    /**
     * A new returned invoice to the supplier. A null revenue account takes the default one; the
     * last argument makes the document editable.
     */
    public ReturnedInvoice(@org.jetbrains.annotations.NotNull Date dateIncoming, @Nullable User supplier,
                           @org.jetbrains.annotations.NotNull String documentNumber, @Nullable Account accountTo,
                           @Nullable Account revenueAccount, @Nullable Store defaultStore, boolean editable) {
        // The default revenue account is taken only when none is given, and before the object
        // exists, since it is an argument of super.
        super(documentNumber, dateIncoming, supplier, defaultStore,
                revenueAccount != null ? revenueAccount : getDefaultRevenueAccount(), accountTo);
        // Set after the base constructor, so the document starts with the base's editability until
        // this call.
        setEditable(editable);
    }

    @Override
    public DocumentType getType() {
        return DocumentType.RETURNED_INVOICE;
    }

    @Override
    protected List<ReturnedInvoiceItem> getModifiableItems() {
        return items;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    protected TransactionType getCostTransactionType() {
        return TransactionType.RETURNED_INVOICE;
    }

    @Nullable
    @Override
    protected TransactionType getRevenueTransactionType() {
        return TransactionType.RETURNED_INVOICE_REVENUE;
    }

    /** Returned invoices are not made from sales: they have no header. */
    @Nullable
    @Override
    public DocumentHeader getHeader() {
        // Always null for this type, unlike sales documents, which rebuild theirs.
        return null;
    }

    /** Adds an item: an amount of the product returned from the store for the sum (with VAT). */
    @org.jetbrains.annotations.NotNull
    public ReturnedInvoiceItem addItem(@org.jetbrains.annotations.NotNull Product product, @Nullable Store store,
                                       @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum) {
        // Numbers the new item after the current ones: with two items the new one gets 3. store
        // and sum may be null.
        ReturnedInvoiceItem item = new ReturnedInvoiceItem(this, items.size() + 1, product, store, amount, sum);
        // Goes through the inherited addItem rather than items.add.
        addItem(item);
        return item;
    }

    @Nullable
    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(@Nullable String invoice) {
        // The change goes between updating() and update(), like the other updatable setters.
        updating();
        this.invoice = invoice;
        update();
    }

    @Nullable
    public Guid getIncomingInvoiceId() {
        return incomingInvoiceId;
    }

    public void setIncomingInvoiceId(@Nullable Guid incomingInvoiceId) {
        // Only the id is kept, not the invoice itself, so reading it needs a separate lookup.
        updating();
        this.incomingInvoiceId = incomingInvoiceId;
        update();
    }
}
