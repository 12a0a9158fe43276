package resto.back.store;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionSettings;
import resto.back.accounting.TransactionType;
import resto.chain.corporation.DepartmentEntity;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;
import resto.front.CafeSetup;
import resto.front.User;
import resto.front.processing.DocumentHeader;
import resto.front.processing.PartiallyProcessableDocument;

/**
 * Document that products leave the stores by for money (sales and returned invoices): the cost of
 * each item goes from its store to the expense account, and (for documents that make revenue
 * transactions) the sum after the discount from the revenue account to the account of
 * {@link #getRevenueCounterAccount()}.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractOutgoingDocument<I extends AbstractOutgoingDocumentItem, H extends DocumentHeader>
        extends PartiallyProcessableDocument<I, H> {

    /**
     * Account the revenue of the items leaves; without it no revenue transactions are made.
     */
    public static final Property<Account> REVENUE_ACCOUNT = new Property<Account>("revenueAccount");
    /** Account the cost of the products goes to. */
    public static final Property<Account> EXPENSE_ACCOUNT = new Property<Account>("accountTo");

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User supplier;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store defaultStore;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account revenueAccount;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account accountTo;

    protected AbstractOutgoingDocument() {
    }

    protected AbstractOutgoingDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull Date dateIncoming,
                                       @Nullable User supplier, @Nullable Store defaultStore,
                                       @Nullable Account revenueAccount, @Nullable Account accountTo) {
        super(documentNumber, dateIncoming);
        this.supplier = supplier;
        this.defaultStore = defaultStore;
        this.revenueAccount = revenueAccount;
        this.accountTo = accountTo;
    }

    /** Revenue account of the documents that name none: the cafe's revenue account. */
    @Nullable
    public static Account getDefaultRevenueAccount() {
        return CafeSetup.getCafe().getAccounts().getRevenuesAccount();
    }

    /** Type of the transactions that move the cost of the items. */
    @org.jetbrains.annotations.NotNull
    protected abstract TransactionType getCostTransactionType();

    /** Type of the transactions that move the revenue of the items; null if the document makes none. */
    @Nullable
    protected TransactionType getRevenueTransactionType() {
        return null;
    }

    /** Account the revenue of the items goes to, with the supplier: the suppliers account. */
    @Nullable
    protected Account getRevenueCounterAccount() {
        return CafeSetup.getCafe().getAccounts().getSuppliersAccount();
    }

    @Override
    protected void doProcessPartially(Collection<I> itemsToProcess) {
        for (I item : itemsToProcess) {
            // The item's own store wins; the document's default store stands in for items that
            // name none.
            Store store = item.getStore() != null ? item.getStore() : defaultStore;
            if (store == null) {
                // An item with no store either way makes no transactions at all, neither for cost
                // nor for revenue.
                continue;
            }
            // The amount leaves the store for accountTo at the store's cost, marked with the
            // store's department, the item and the session.
            new AccountingTransaction(new TransactionSettings(getDateIncoming(), getCostTransactionType(),
                    new AccountingTransactionPart(store, item.getProduct(), item.getAmount()),
                    new AccountingTransactionPart(accountTo, item.getProduct(), item.getAmount()),
                    getStoreCost(store, item.getProduct(), item.getAmount()))
                    .department(store.getDepartment()).documentItem(item.getId()).session(getSessionId()), this).save();
            // Revenue moves only when the subclass names a revenue type and the document has a
            // revenue account; otherwise only the cost moves.
            TransactionType revenueType = getRevenueTransactionType();
            if (revenueType != null && revenueAccount != null) {
                // The item's sum after the discount goes from the revenue account to the counter
                // account, for the supplier.
                new AccountingTransaction(new TransactionSettings(getDateIncoming(), revenueType,
                        new AccountingTransactionPart(revenueAccount, item.getProduct(), item.getAmount()),
                        new AccountingTransactionPart(getRevenueCounterAccount(), supplier),
                        item.getSumAfterDiscount())
                        .department(store.getDepartment()).documentItem(item.getId()).session(getSessionId()), this).save();
            }
        }
    }

    @Override
    @Nullable
    public User getSupplier() {
        return supplier;
    }

    public void setSupplier(@Nullable User supplier) {
        // Like every setter of the document, the write sits between updating() and update(); keep
        // that order.
        updating();
        this.supplier = supplier;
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

    @Nullable
    public Account getRevenueAccount() {
        return revenueAccount;
    }

    public void setRevenueAccount(@Nullable Account revenueAccount) {
        updating();
        this.revenueAccount = revenueAccount;
        update();
    }

    /** Account the cost of the products goes to. */
    @Nullable
    public Account getAccountTo() {
        return accountTo;
    }

    public void setAccountTo(@Nullable Account accountTo) {
        updating();
        this.accountTo = accountTo;
        update();
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // A set, so a store named by several items and by the document counts once.
        Set<Store> stores = new HashSet<>();
        if (defaultStore != null) {
            stores.add(defaultStore);
        }
        for (I item : getItems()) {
            if (item.getStore() != null) {
                stores.add(item.getStore());
            }
        }
        return stores;
    }

    /** Departments of the stores of the document. */
    @org.jetbrains.annotations.NotNull
    public Set<DepartmentEntity> getDepartments() {
        Set<DepartmentEntity> departments = new HashSet<>();
        for (Store store : getAllStores()) {
            // Stores without a department add none.
            if (store.getDepartment() != null) {
                departments.add(store.getDepartment());
            }
        }
        return departments;
    }

    /** The sum of the items after the discount. */
    @org.jetbrains.annotations.NotNull
    public BigDecimal getSumAfterDiscount() {
        // Example: an item of 100 with discount 10 and one of 50 without discount give 140.
        BigDecimal sum = BigDecimal.ZERO;
        for (I item : getItems()) {
            sum = sum.add(item.getSumAfterDiscount());
        }
        return sum;
    }
}
