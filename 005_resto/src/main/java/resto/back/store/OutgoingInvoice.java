/*
 * Records a shipment of products from stores to a counteragent and turns each processed item into
 * accounting entries. Items live in an ordered list owned by the invoice, which is saved and
 * deleted with it. For each item, doProcessPartially posts a cost entry from the item's store to
 * the write-off account and a revenue entry against settlements with the counteragent. Setters
 * bracket each change with updating() and update(). getAllStores collects the stores involved, and
 * a static helper builds items of an incoming invoice made from an outgoing one.
 */
package resto.back.store;

import com.google.common.collect.Lists;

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

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionSettings;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentItem;
import resto.back.pricing.PricingParameters;
import resto.db.hibernate.Property;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.chain.production.ProductionOrderLinkedDocument;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.front.CafeSetup;
import resto.front.User;
import resto.utils.DecimalUtils;

/**
 * Outgoing invoice: products shipped from stores to a counteragent.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class OutgoingInvoice extends AbstractInvoiceDocument<OutgoingInvoiceItem> implements ProductionOrderLinkedDocument {

    /**
     * The property names must equal the field names: the revenue property maps to revenueAccount,
     * and the expense property maps to accountTo.
     */
    public static final Property<Account> REVENUE_ACCOUNT = new Property<>("revenueAccount");
    /** Account the cost of the shipped products goes to. */
    public static final Property<Account> EXPENSE_ACCOUNT = new Property<>("accountTo");

    /** Counteragent the products are shipped to. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User supplier;

    /** Store the items are shipped from unless they name another one. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store defaultStore;

    /** Account the cost of the shipped products is written off to. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account accountTo;

    /** Account of the revenue from the shipment. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account revenueAccount;

    /** Incoming invoice the receiver made for this invoice. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private IncomingInvoice linkedIncomingInvoice;

    /** How the prices of the items are set from the costs of the products; null: set by hand. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @org.hibernate.annotations.Parameter(name = "className", value = "OutgoingInvoice"),
            @org.hibernate.annotations.Parameter(name = "fieldName", value = "pricingParameters")
    })
    @Nullable
    private PricingParameters pricingParameters;

    /** The sums of the items are computed from the costs of the products (by the pricing parameters). */
    private boolean recalculateSumByCost;

    /**
     * mappedBy makes OutgoingInvoiceItem.invoice the owning side; with cascade ALL and
     * DELETE_ORPHAN, an item dropped from this list is deleted. Items load eagerly by subselect
     * and are sorted by item number through DocumentItem.NumComparator. The field is final, so the
     * list object is never swapped, only changed.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "invoice")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<OutgoingInvoiceItem> items = Lists.newArrayList();

    /**
     * Leaves every reference null, the prices set by hand, and the item list empty.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public OutgoingInvoice() {
    }

    /**
     * An invoice of the date shipping products to the customer from the default store: their cost
     * goes to the expense account, their sum to the revenue account.
     */
    public OutgoingInvoice(@org.jetbrains.annotations.NotNull java.util.Date dateIncoming, @org.jetbrains.annotations.NotNull String documentNumber,
                           @Nullable User customer, @Nullable Account accountTo, @Nullable Account revenueAccount,
                           @Nullable Store defaultStore) {
        // The base constructor takes the number before the date, the reverse of this constructor's
        // parameter order.
        super(documentNumber, dateIncoming);
        // The customer goes into the supplier field; getSupplier returns it, and the revenue entry
        // charges settlements to it.
        this.supplier = customer;
        this.accountTo = accountTo;
        this.revenueAccount = revenueAccount;
        this.defaultStore = defaultStore;
    }

    /**
     * Fixes the document type as OUTGOING_INVOICE for every instance.
     */
    @Override
    public DocumentType getType() {
        return DocumentType.OUTGOING_INVOICE;
    }

    @Override
    protected List<OutgoingInvoiceItem> getModifiableItems() {
        // Returns the persisted list itself, so anything added or removed through it is saved or
        // deleted by the cascade.
        return items;
    }

    /**
     * Ships the products of the items: their cost goes from the item's store to the write-off
     * account, and their sum from the revenue account to the settlements with the counteragent.
     */
    @Override
    protected void doProcessPartially(Collection<OutgoingInvoiceItem> itemsToProcess) {
        // Each item yields two saved transactions dated at the invoice's incoming date, both
        // tagged with the department of the item's store and with the item id. For 3 kg at a sum
        // of 150, the first moves 3 kg from the store to accountTo, valued at the store cost; the
        // second books 150 from revenueAccount to the suppliers account of the counteragent.
        for (OutgoingInvoiceItem item : itemsToProcess) {
            new AccountingTransaction(new TransactionSettings(getDateIncoming(), TransactionType.OUTGOING_INVOICE,
                    new AccountingTransactionPart(item.getStore(), item.getProduct(), item.getAmount()),
                    new AccountingTransactionPart(accountTo, item.getProduct(), item.getAmount()),
                    getStoreCost(item.getStore(), item.getProduct(), item.getAmount()))
                    .department(item.getStore().getDepartment()).documentItem(item.getId()), this).save();
            // Uses the full sum, not getSumAfterDiscount; a null sum is posted as zero.
            new AccountingTransaction(new TransactionSettings(getDateIncoming(), TransactionType.OUTGOING_INVOICE_REVENUE,
                    new AccountingTransactionPart(revenueAccount, item.getProduct(), item.getAmount()),
                    new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getSuppliersAccount(), supplier),
                    DecimalUtils.guardNulls(item.getSum()))
                    .department(item.getStore().getDepartment()).documentItem(item.getId()), this).save();
        }
    }

    /**
     * Every setter here keeps the same order: updating(), then the assignment, then update().
     */
    public void setAccountTo(@Nullable Account accountTo) {
        updating();
        this.accountTo = accountTo;
        update();
    }

    public void setRevenueAccount(@Nullable Account revenueAccount) {
        updating();
        this.revenueAccount = revenueAccount;
        update();
    }

    public void setSupplier(@Nullable User supplier) {
        updating();
        this.supplier = supplier;
        update();
    }

    public void setDefaultStore(@Nullable Store defaultStore) {
        updating();
        this.defaultStore = defaultStore;
        update();
    }

    @Nullable
    public PricingParameters getPricingParameters() {
        return pricingParameters;
    }

    public void setPricingParameters(@Nullable PricingParameters pricingParameters) {
        updating();
        this.pricingParameters = pricingParameters;
        update();
    }

    public boolean isRecalculateSumByCost() {
        return recalculateSumByCost;
    }

    public void setRecalculateSumByCost(boolean recalculateSumByCost) {
        updating();
        this.recalculateSumByCost = recalculateSumByCost;
        update();
    }

    @Nullable
    public Account getAccountTo() {
        return accountTo;
    }

    @Nullable
    public Account getRevenueAccount() {
        return revenueAccount;
    }

    @Override
    @Nullable
    public User getSupplier() {
        return supplier;
    }

    /**
     * Overrides the base getter; getAllStores adds this store only when it is not null.
     */
    @Override
    @Nullable
    public Store getDefaultStore() {
        return defaultStore;
    }

    /**
     * Adds to the incoming invoice (made from an outgoing one) an item on its default store.
     */
    @org.jetbrains.annotations.NotNull
    public static IncomingInvoiceItem createNewIncomingInvoiceItem(@org.jetbrains.annotations.NotNull IncomingInvoice invoice, int num,
                                                                   @org.jetbrains.annotations.NotNull Product product,
                                                                   @Nullable BigDecimal price, @Nullable BigDecimal priceWithoutNds,
                                                                   @org.jetbrains.annotations.NotNull BigDecimal amount, @Nullable BigDecimal sum,
                                                                   @Nullable MeasureUnit priceUnit, @Nullable MeasureUnit amountUnit,
                                                                   @Nullable Guid containerId, @Nullable BigDecimal discountSum,
                                                                   @Nullable String code, @Nullable BigDecimal ndsPercent,
                                                                   @Nullable BigDecimal sumWithoutNds) {
        // The new item takes the incoming invoice's default store, not a store from the outgoing
        // invoice.
        IncomingInvoiceItem item = new IncomingInvoiceItem(invoice, num, product, invoice.getDefaultStore(), price, amount, sum,
                priceUnit, amountUnit);
        item.setPriceWithoutNds(priceWithoutNds);
        item.setContainerId(containerId);
        item.setDiscountSum(discountSum);
        item.setCode(code);
        // A null VAT rate is stored as zero, while the other optional values are stored as given,
        // nulls included.
        item.setNdsPercent(DecimalUtils.guardNulls(ndsPercent));
        item.setSumWithoutNds(sumWithoutNds);
        // The item number comes from the caller and is not checked against the invoice's other
        // items here.
        invoice.addItem(item);
        return item;
    }

    @Nullable
    public IncomingInvoice getLinkedIncomingInvoice() {
        return linkedIncomingInvoice;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // A set, so a store named both as the default and by several items appears once. A default
        // A with items on A and B gives {A, B}; no default and no items gives an empty set.
        Set<Store> stores = new HashSet<>();
        if (defaultStore != null) {
            stores.add(defaultStore);
        }
        // Each item's store is added without a null check, since the item declares its store not
        // null.
        for (OutgoingInvoiceItem item : items) {
            stores.add(item.getStore());
        }
        return stores;
    }
}
