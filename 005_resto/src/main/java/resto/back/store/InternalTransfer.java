/*
 * Records a move of products between two stores as a persisted document with a sorted list of
 * InternalTransferItem lines. Processing turns each line into one accounting transaction of type
 * TRANSFER, dated with the document's incoming date. Each transaction takes the line's product and
 * amount off storeFrom and puts the same amount onto storeTo, valued at the cost getStoreCost
 * returns for storeFrom. The two stores are set on the document rather than per line, so every
 * line moves between the same pair.
 */
package resto.back.store;

import com.google.common.collect.Lists;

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

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.TransactionSettings;
import resto.back.accounting.TransactionType;
import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.chain.production.ProductionOrderLinkedDocument;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.RootCachedEntity;

/**
 * Internal transfer: products moved from one store to another.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class InternalTransfer extends AbstractStoreDocument<InternalTransferItem> implements ProductionOrderLinkedDocument {

    /** Store the products leave. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeFrom;

    /** Store the products arrive on. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeTo;

    /**
     * Eager, subselect-fetched and sorted by line number. mappedBy names InternalTransferItem's
     * transfer field, and a line dropped from the list is deleted as an orphan.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "transfer")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<InternalTransferItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public InternalTransfer() {
    }

    @Override
    public DocumentType getType() {
        return DocumentType.INTERNAL_TRANSFER;
    }

    @Override
    protected List<InternalTransferItem> getModifiableItems() {
        // Returns the live list that the inherited item handling edits.
        return items;
    }

    /**
     * Moves the products of the items from the store they leave to the one they arrive on, at
     * their cost on the store they leave.
     */
    @Override
    protected void doProcessPartially(Collection<InternalTransferItem> itemsToProcess) {
        // One transaction per given line, each saved at once. Its department comes from storeFrom,
        // so processing needs storeFrom set; storeTo is passed as the receiving part.
        for (InternalTransferItem item : itemsToProcess) {
            new AccountingTransaction(new TransactionSettings(getDateIncoming(), TransactionType.TRANSFER,
                    new AccountingTransactionPart(storeFrom, item.getProduct(), item.getAmount()),
                    new AccountingTransactionPart(storeTo, item.getProduct(), item.getAmount()),
                    getStoreCost(storeFrom, item.getProduct(), item.getAmount()))
                    .department(storeFrom.getDepartment()), this).save();
        }
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // Holds zero, one or two stores: a null end is left out, and when both ends are the same
        // store the HashSet keeps it once.
        Set<Store> stores = new HashSet<>();
        if (storeFrom != null) {
            stores.add(storeFrom);
        }
        if (storeTo != null) {
            stores.add(storeTo);
        }
        return stores;
    }

    @Nullable
    public Store getStoreFrom() {
        return storeFrom;
    }

    @Nullable
    public Store getStoreTo() {
        return storeTo;
    }
}
