/*
 * Store document that writes products off from storeFrom to an expense account, accountTo. It can
 * be built from a WriteoffDocumentHeader carrying date, store, account, conception and session,
 * and getHeader rebuilds an equal header from the current fields. On processing, each item yields
 * one saved WRITEOFF accounting transaction, valued at the store's cost of its amount and tagged
 * with the store's department, the item id and the session. Without storeFrom, nothing is posted.
 * There is never a supplier, and the store list holds at most one store.
 */
package resto.back.store;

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
import org.joda.time.DateTime;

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
import resto.db.RootCachedEntity;
import resto.front.User;
import resto.front.processing.WriteoffDocumentHeader;

/**
 * Write-off document: products written off from a store to an expense account (the items deleted
 * with a write-off or written off by a payment type in a cash session, or written off by hand).
 * Processing it moves the cost of each item from the store to the account (transactions
 * "write-off", one per item).
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class WriteoffDocument extends AbstractProductsWriteoffDocument<WriteoffDocumentItem, WriteoffDocumentHeader> {

    /**
     * When null, processing posts nothing and getAllStores returns an empty set.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeFrom;

    /**
     * Passed into the target transaction part as it stands, even when null.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account accountTo;

    /**
     * Owned by the item's writeoffDocument field; removed items are deleted as orphans, loaded
     * eagerly by subselect and sorted with NumComparator.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "writeoffDocument")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<WriteoffDocumentItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public WriteoffDocument() {
    }

    /** A new write-off document of the header: its date, store, account, concept and session. */
    public WriteoffDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull WriteoffDocumentHeader header) {
        // The header's DateTime becomes a java.util.Date for the base class; conception and
        // session go through the inherited setters.
        super(documentNumber, header.getDate().toDate());
        this.storeFrom = header.getStoreFrom();
        this.accountTo = header.getAccountTo();
        setConception(header.getConception());
        setSessionId(header.getSessionId());
    }

    @Override
    public DocumentType getType() {
        return DocumentType.WRITEOFF_DOCUMENT;
    }

    @Override
    protected List<WriteoffDocumentItem> getModifiableItems() {
        // Returns the live list, so changes the base class makes here are what gets persisted.
        return items;
    }

    /**
     * Per item, the source part is storeFrom with the product and amount, and the target is the
     * account alone with no product or amount. The sum is getStoreCost of that amount on
     * storeFrom. Example: writing off 2 kg of cheese posts storeFrom's cost of 2 kg to accountTo,
     * under storeFrom's department and this document's session id.
     */
    @Override
    protected void doProcessPartially(Collection<WriteoffDocumentItem> itemsToProcess) {
        if (storeFrom == null) {
            return;
        }
        for (WriteoffDocumentItem item : itemsToProcess) {
            new AccountingTransaction(new TransactionSettings(getDateIncoming(), TransactionType.WRITEOFF,
                    new AccountingTransactionPart(storeFrom, item.getProduct(), item.getAmount()),
                    new AccountingTransactionPart(accountTo),
                    getStoreCost(storeFrom, item.getProduct(), item.getAmount()))
                    .department(storeFrom.getDepartment()).documentItem(item.getId()).session(getSessionId()), this).save();
        }
    }

    @Nullable
    @Override
    public WriteoffDocumentHeader getHeader() {
        // Builds a new header on each call, converting the date back to a DateTime, so it mirrors
        // the header constructor.
        return new WriteoffDocumentHeader(new DateTime(getDateIncoming()), getConception(), storeFrom, accountTo, getSessionId());
    }

    @Nullable
    public Store getStoreFrom() {
        return storeFrom;
    }

    @Nullable
    public Account getAccountTo() {
        return accountTo;
    }

    /** Write-offs have no counteragent. */
    @Nullable
    @Override
    public User getSupplier() {
        // Always null.
        return null;
    }

    /** The store the products are written off from. */
    @Nullable
    @Override
    public Store getDefaultStore() {
        // The same store as getStoreFrom, possibly null.
        return storeFrom;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // Holds storeFrom alone, or is empty when it is not set.
        Set<Store> stores = new HashSet<>();
        if (storeFrom != null) {
            stores.add(storeFrom);
        }
        return stores;
    }
}
