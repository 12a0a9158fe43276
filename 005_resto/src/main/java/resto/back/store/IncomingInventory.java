/*
 * Holds an inventory of one store as a persisted document whose lines are IncomingInventoryItem
 * rows, together with the accounts that shortages and surpluses are booked to. Lines are split by
 * their status: those marked disassembled are summed per product by getDisassembledProducts, and
 * all the others are returned by getItemsToBeProcessed, so every line lands in exactly one of the
 * two results. getAllStores reports the single counted store, or no store while it is unset.
 */
package resto.back.store;

import resto.back.accounting.Account;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.RootCachedEntity;

/**
 * Inventory: the amounts of products counted on a store.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class IncomingInventory extends AbstractStoreDocument<IncomingInventoryItem> {

    /**
     * The counted store; while it is null, getAllStores returns an empty set.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store store;

    /** Account the shortages found go to. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account accountShortage;

    /** Account the surpluses found come from. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Account accountSurplus;

    /**
     * Lines are loaded eagerly and kept sorted by their number. mappedBy points at
     * IncomingInventoryItem.inventory, so that field owns the link, and a line removed from this
     * list is deleted as an orphan.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "inventory")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<IncomingInventoryItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public IncomingInventory() {
    }

    @Override
    public DocumentType getType() {
        return DocumentType.INCOMING_INVENTORY;
    }

    /**
     * Returns the live list itself, which the inherited item handling changes directly.
     */
    @Override
    protected List<IncomingInventoryItem> getModifiableItems() {
        return items;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        return store == null ? Collections.emptySet() : Collections.singleton(store);
    }

    /**
     * The products disassembled into their ingredients, with the amounts disassembled: the counts
     * of the lines of the disassembled status.
     */
    @org.jetbrains.annotations.NotNull
    public Map<Product, BigDecimal> getDisassembledProducts() {
        // Counts of the same product are added together, so two disassembled lines of one product
        // with 2 and 3 give a single entry of 5. With no such lines, the map is empty.
        Map<Product, BigDecimal> result = new HashMap<>();
        for (IncomingInventoryItem item : items) {
            if (item.getStatus() == AbstractIncomingInventoryItem.STATUS_DISASSEMBLED) {
                result.merge(item.getProduct(), item.getCount(), BigDecimal::add);
            }
        }
        return result;
    }

    @Nullable
    public Account getAccountShortage() {
        return accountShortage;
    }

    @Nullable
    public Account getAccountSurplus() {
        return accountSurplus;
    }

    /** The counted lines (not those of the disassembled products). */
    @org.jetbrains.annotations.NotNull
    public List<IncomingInventoryItem> getItemsToBeProcessed() {
        // A fresh list is built on each call, so changing it does not change the document's lines.
        List<IncomingInventoryItem> result = Lists.newArrayList();
        for (IncomingInventoryItem item : items) {
            if (item.getStatus() != AbstractIncomingInventoryItem.STATUS_DISASSEMBLED) {
                result.add(item);
            }
        }
        return result;
    }
}
