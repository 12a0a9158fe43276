/*
 * Models a supplier's delivery as a persisted document. Header fields describe the supplier's
 * paperwork, payment and delivery checks, and a sorted list of IncomingInvoiceItem lines each
 * names a product, a store, an amount and a sum. Lines are added through addItem, which numbers
 * each one after the last, and are read back through the read-only getItems. Processing turns each
 * line into one product income transaction from the supplier to the line's store. The VAT in that
 * transaction's sum comes either from the stored sum without VAT or from the VAT percent. Each
 * setter wraps its assignment between updating() and update(), in that order.
 */
package resto.back.store;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorValue;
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

import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.front.User;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

/**
 * Incoming invoice: products received from a supplier on stores.
 */
@Entity
@DiscriminatorColumn(name = "invoiceKind", length = 16)
@DiscriminatorValue("INVOICE")
@RootCachedEntity(loader = LoadedDocuments.Loader.class, inheritance = true)
@AccessType("field")
public class IncomingInvoice extends AbstractInvoiceDocument<IncomingInvoiceItem> {

    /**
     * Each handle carries a persisted field name as a string (dateIncoming,
     * incomingDocumentNumber, boughtAtFront, incomingDate, invoice, employeePassToAccount), so
     * renaming one of those fields leaves its string stale. DATE_INCOMING and INCOMING_DATE name
     * two different fields.
     */
    public static final ComparableProperty<Date> DATE_INCOMING = new ComparableProperty<>("dateIncoming");
    /** Number of the invoice in the supplier's documents. */
    public static final Property<String> INCOMING_DOCUMENT_NUMBER = new Property<>("incomingDocumentNumber");
    /** The goods were bought (and paid) at the front, from the cash register. */
    public static final Property<Boolean> PROPERTY_BOUGHT_AT_FRONT = new Property<>("boughtAtFront");
    public static final ComparableProperty<Date> INCOMING_DATE = new ComparableProperty<>("incomingDate");
    public static final Property<String> INVOICE = new Property<>("invoice");
    public static final Property<User> EMPLOYEE_PASS_TO_ACCOUNT = new Property<>("employeePassToAccount");

    /**
     * Counteragent the goods come from. doProcessPartially sets it as the source of every income
     * transaction, null included.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User supplier;

    /** Store the items go to unless they name another one. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store defaultStore;

    /** Date of the supplier's document. */
    @DefaultNull
    @Nullable
    private Date incomingDate;

    /** Number of the supplier's document. */
    @DefaultNull
    @Nullable
    private String incomingDocumentNumber;

    /** Number of the transport (waybill) document the goods came with. */
    @DefaultNull
    @Nullable
    private String transportInvoiceNumber;

    /** Outgoing invoice of the franchise counterpart that the invoice was made from. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid internalOutgoingInvoiceId;

    /** Date the invoice is to be paid by. */
    @DefaultNull
    @Nullable
    private Date dueDate;

    /**
     * No setter for it is declared in this class; the column default is false.
     */
    @DefaultBool(false)
    private boolean boughtAtFront;

    /** Number of the supplier's invoice (счёт-фактура). */
    @DefaultNull
    @Nullable
    private String invoice;

    /** Employee the invoice is paid on account to, instead of the supplier. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User employeePassToAccount;

    /** Date the invoice was paid, set by hand. */
    @DefaultNull
    @Nullable
    private Date manualPaymentDate;

    /** The goods came on time; null if not known. */
    @DefaultNull
    @Nullable
    private Boolean deliveryOnTime;

    /** The goods match the order to the supplier; null if not known. */
    @DefaultNull
    @Nullable
    private Boolean matchesToTheOrder;

    /**
     * Eager, subselect-fetched and sorted by line number. mappedBy points at
     * IncomingInvoiceItem.invoice, and with DELETE_ORPHAN a line taken out of this list is
     * deleted.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "invoice")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<IncomingInvoiceItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public IncomingInvoice() {
    }

    /**
     * Leaves supplier and defaultStore null. The argument order, with the number first, differs
     * from the other two constructors.
     */
    public IncomingInvoice(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming) {
        super(documentNumber, dateIncoming);
    }

    /**
     * Sets only the supplier; defaultStore stays null.
     */
    public IncomingInvoice(@org.jetbrains.annotations.NotNull Date dateIncoming, @Nullable User supplier,
                           @org.jetbrains.annotations.NotNull String documentNumber) {
        super(documentNumber, dateIncoming);
        this.supplier = supplier;
    }

    /**
     * Chains through the three-argument constructor and then sets defaultStore, which getAllStores
     * also reports.
     */
    public IncomingInvoice(@org.jetbrains.annotations.NotNull Date dateIncoming, @Nullable User supplier,
                           @org.jetbrains.annotations.NotNull String documentNumber, @Nullable Store defaultStore) {
        this(dateIncoming, supplier, documentNumber);
        this.defaultStore = defaultStore;
    }

    @Override
    public DocumentType getType() {
        return DocumentType.INCOMING_INVOICE;
    }

    /**
     * Brings the products of the items on their stores: for each item a transaction from the
     * suppliers account (the supplier) to the store, of the item's product and amount, with its sum
     * and the VAT in it.
     */
    @Override
    protected void doProcessPartially(Collection<IncomingInvoiceItem> itemsToProcess) {
        // Only the given lines are processed, with one income transaction per line, each saved at
        // once. The department comes from the line's own store, not from defaultStore.
        for (IncomingInvoiceItem item : itemsToProcess) {
            BigDecimal sum = DecimalUtils.guardNulls(item.getSum());
            // When a sum without VAT is stored, the VAT is the plain difference, e.g. 118 - 100 =
            // 18. Otherwise it is sum * rate / (100 + rate), so 118 at 18% gives 2124 / 118 = 18.
            // The line sum is passed through guardNulls before either formula.
            BigDecimal sumNds = item.getSumWithoutNds() != null ? sum.subtract(item.getSumWithoutNds())
                    : DecimalUtils.MATH_MONEY_STRATEGY.divide(sum.multiply(item.getNdsPercent()),
                    DecimalUtils.HUNDRED.add(item.getNdsPercent()));
            ProductIncomeTransaction transaction = ProductIncomeTransaction.newIncomeInstance(this, item, sum, sumNds);
            transaction.setCounteragentFrom(supplier);
            transaction.setDepartment(item.getStore().getDepartment());
            transaction.save();
        }
    }

    /**
     * Counts every line, whatever its state of processing.
     */
    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public List<IncomingInvoiceItem> getModifiableItems() {
        // Returns the live list, unlike getItems; changes made through it alter the persisted
        // lines.
        return items;
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<IncomingInvoiceItem> getItems() {
        // Callers that must add lines use addItem, since this view rejects changes.
        return Collections.unmodifiableList(items);
    }

    /**
     * Adds an item with the next number: the amount of the product received on the store, and its
     * sum.
     */
    @org.jetbrains.annotations.NotNull
    public IncomingInvoiceItem addItem(@org.jetbrains.annotations.NotNull Product product,
                                       @org.jetbrains.annotations.NotNull Store store,
                                       @org.jetbrains.annotations.NotNull BigDecimal amount,
                                       @Nullable BigDecimal sum) {
        // The new number is one past the current size, so with three lines the new one gets 4;
        // this fits only while lines are numbered 1..n without gaps. The item constructor also
        // sets a price of sum / amount when both are present.
        IncomingInvoiceItem item = new IncomingInvoiceItem(this, items.size() + 1, product, store, amount, sum);
        // Delegates to the inherited single-item addItem to attach the line.
        addItem(item);
        return item;
    }

    @Nullable
    public Guid getInternalOutgoingInvoiceId() {
        return internalOutgoingInvoiceId;
    }

    public void setInternalOutgoingInvoiceId(@Nullable Guid internalOutgoingInvoiceId) {
        updating();
        this.internalOutgoingInvoiceId = internalOutgoingInvoiceId;
        update();
    }

    @Override
    @Nullable
    public User getSupplier() {
        return supplier;
    }

    public void setSupplier(@Nullable User supplier) {
        updating();
        this.supplier = supplier;
        update();
    }

    @Nullable
    public Date getIncomingDate() {
        return incomingDate;
    }

    @Nullable
    public String getIncomingDocumentNumber() {
        return incomingDocumentNumber;
    }

    @Nullable
    public String getTransportInvoiceNumber() {
        return transportInvoiceNumber;
    }

    @Nullable
    public Date getDueDate() {
        return dueDate;
    }

    @Nullable
    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(@Nullable String invoice) {
        updating();
        this.invoice = invoice;
        update();
    }

    @Nullable
    public User getEmployeePassToAccount() {
        return employeePassToAccount;
    }

    public void setEmployeePassToAccount(@Nullable User employeePassToAccount) {
        updating();
        this.employeePassToAccount = employeePassToAccount;
        update();
    }

    @Nullable
    public Date getManualPaymentDate() {
        return manualPaymentDate;
    }

    public void setManualPaymentDate(@Nullable Date manualPaymentDate) {
        updating();
        // Stored through DateUtils.copyDate, as the other two date setters do, rather than by
        // assigning the argument directly.
        this.manualPaymentDate = DateUtils.copyDate(manualPaymentDate);
        update();
    }

    @Nullable
    public Boolean isDeliveryOnTime() {
        return deliveryOnTime;
    }

    public void setDeliveryOnTime(@Nullable Boolean deliveryOnTime) {
        updating();
        this.deliveryOnTime = deliveryOnTime;
        update();
    }

    @Nullable
    public Boolean isMatchesToTheOrder() {
        return matchesToTheOrder;
    }

    public void setMatchesToTheOrder(@Nullable Boolean matchesToTheOrder) {
        updating();
        this.matchesToTheOrder = matchesToTheOrder;
        update();
    }

    public void setIncomingDate(@Nullable Date incomingDate) {
        updating();
        this.incomingDate = DateUtils.copyDate(incomingDate);
        update();
    }

    public void setIncomingDocumentNumber(@Nullable String incomingDocumentNumber) {
        updating();
        this.incomingDocumentNumber = incomingDocumentNumber;
        update();
    }

    public void setTransportInvoiceNumber(@Nullable String transportInvoiceNumber) {
        updating();
        this.transportInvoiceNumber = transportInvoiceNumber;
        update();
    }

    public void setDueDate(@Nullable Date dueDate) {
        updating();
        this.dueDate = DateUtils.copyDate(dueDate);
        update();
    }

    @Override
    @Nullable
    public Store getDefaultStore() {
        return defaultStore;
    }

    public void setDefaultStore(@Nullable Store defaultStore) {
        updating();
        this.defaultStore = defaultStore;
        update();
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // Collects the default store and every line's store into a HashSet, so a store named by
        // several lines appears once. With no default store and no lines, the set is empty.
        Set<Store> stores = new HashSet<>();
        if (defaultStore != null) {
            stores.add(defaultStore);
        }
        for (IncomingInvoiceItem item : items) {
            stores.add(item.getStore());
        }
        return stores;
    }
}
