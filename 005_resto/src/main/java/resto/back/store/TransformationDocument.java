/*
 * Store document whose items each turn an amount of one product into an amount of another.
 * Products leave storeFrom; storeTo is where results go, and storeFrom stands in when storeTo is
 * null. On processing, each item yields one saved TRANSFORMATION accounting transaction, valued at
 * storeFrom's cost of the amount that leaves. The items are persisted through the document and
 * kept in number order.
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

/**
 * Transformation document: products of one store turned into other products on another (or the
 * same) store. Processing it moves the cost of each item's product from the store it leaves to the
 * product it becomes (transactions "transformation", one per item).
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class TransformationDocument extends AbstractStoreDocument<TransformationDocumentItem> {

    /**
     * When null, processing posts no transactions at all.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeFrom;

    /**
     * May be null; processing and getStoreTo then use storeFrom in its place.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeTo;

    /**
     * Owned by the item's document field (mappedBy "document"). Items removed from this list are
     * deleted as orphans; they load eagerly by subselect and are sorted with NumComparator.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "document")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<TransformationDocumentItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public TransformationDocument() {
    }

    public TransformationDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull java.util.Date dateIncoming,
                                  @Nullable Store storeFrom, @Nullable Store storeTo) {
        super(documentNumber, dateIncoming);
        this.storeFrom = storeFrom;
        this.storeTo = storeTo;
    }

    @Override
    public DocumentType getType() {
        return DocumentType.TRANSFORMATION_DOCUMENT;
    }

    /**
     * Returns the live list, so changes the base class makes here are what gets persisted.
     */
    @Override
    protected List<TransformationDocumentItem> getModifiableItems() {
        return items;
    }

    /**
     * Early return when storeFrom is null. Otherwise, per item, the source part is storeFrom with
     * product and amount, the target part is the destination store with productTo and amountTo,
     * and the sum is getStoreCost of the source amount on storeFrom. Example: 10 kg flour becomes
     * 8 kg dough with storeTo null, so both parts sit on storeFrom and the sum is its cost of 10
     * kg flour. The transaction carries storeFrom's department and the item id.
     */
    @Override
    protected void doProcessPartially(Collection<TransformationDocumentItem> itemsToProcess) {
        if (storeFrom == null) {
            return;
        }
        // Fallback keeps the transformation on one store when no target store is set.
        Store to = storeTo != null ? storeTo : storeFrom;
        for (TransformationDocumentItem item : itemsToProcess) {
            new AccountingTransaction(new TransactionSettings(getDateIncoming(), TransactionType.TRANSFORMATION,
                    new AccountingTransactionPart(storeFrom, item.getProduct(), item.getAmount()),
                    new AccountingTransactionPart(to, item.getProductTo(), item.getAmountTo()),
                    getStoreCost(storeFrom, item.getProduct(), item.getAmount()))
                    .department(storeFrom.getDepartment()).documentItem(item.getId()), this).save();
        }
    }

    /** Store the products leave. */
    @Nullable
    public Store getStoreFrom() {
        return storeFrom;
    }

    /** Store the new products come to (the store they leave when not set). */
    @Nullable
    public Store getStoreTo() {
        // Unlike the field, this applies the storeFrom fallback, so it is null only when both are
        // null.
        return storeTo != null ? storeTo : storeFrom;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // Built from the raw fields: a HashSet holds one store when both fields are equal, and the
        // set is empty when neither is set.
        Set<Store> stores = new HashSet<>();
        if (storeFrom != null) {
            stores.add(storeFrom);
        }
        if (storeTo != null) {
            stores.add(storeTo);
        }
        return stores;
    }
}
