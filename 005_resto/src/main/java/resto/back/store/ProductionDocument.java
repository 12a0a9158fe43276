/*
 * A store document of production items with two optional stores: the ingredients' store and the
 * store for the made products. The base class reaches the items through getModifiableItems.
 * getStoreTo and getAllStores tell which stores the document touches, and when only the
 * ingredients' store is set, that store serves as both.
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

import resto.back.documents.DocumentItem;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.RootCachedEntity;

/**
 * Production document: products made by their assembly charts from the ingredients of one store,
 * put on another (or the same) store.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class ProductionDocument extends AbstractStoreDocument<ProductionDocumentItem> {

    /** Store the ingredients are taken from. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeFrom;

    /** Store the made products are put on. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeTo;

    /**
     * Items are saved and deleted with the document, and an item dropped from this list is deleted
     * as an orphan; they load eagerly by subselect and are kept sorted by the item comparator.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "document")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<ProductionDocumentItem> items = Lists.newArrayList();

    @ConstructorWithoutArgs(publicInSharp = true)
    public ProductionDocument() {
    }

    /**
     * Either store may be null; the base constructor takes the number and the date.
     */
    public ProductionDocument(@org.jetbrains.annotations.NotNull String documentNumber, @org.jetbrains.annotations.NotNull java.util.Date dateIncoming,
                              @Nullable Store storeFrom, @Nullable Store storeTo) {
        super(documentNumber, dateIncoming);
        this.storeFrom = storeFrom;
        this.storeTo = storeTo;
    }

    @Override
    public DocumentType getType() {
        return DocumentType.PRODUCTION_DOCUMENT;
    }

    @Override
    protected List<ProductionDocumentItem> getModifiableItems() {
        return items;
    }

    @Nullable
    public Store getStoreFrom() {
        return storeFrom;
    }

    /** Store the made products are put on (the ingredients' store when not set). */
    @Nullable
    public Store getStoreTo() {
        // For example, storeFrom A with storeTo null gives A, storeFrom null with storeTo B gives
        // B, and both null gives null.
        return storeTo != null ? storeTo : storeFrom;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // Built from the raw fields, not from getStoreTo(), so an unset storeTo adds nothing: A
        // and null give {A}, and the same store on both sides is kept once.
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
