/*
 * Persistent production order whose items, linked internal transfers and outgoing invoices are
 * loaded eagerly with subselects. Items are owned by the order through cascades with orphan
 * deletion, kept sorted by number, and reached by the base class through getModifiableItems. The
 * ordering source is either a store (storeFrom) or a supplier, and isSupplierTo decides it from
 * the supplier alone. The franchise id setters write their fields directly, while setSupplier
 * brackets its change with updating and update.
 */
package resto.chain.production;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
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
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.documents.LoadedDocuments;
import resto.back.store.AbstractStoreDocument;
import resto.back.store.InternalTransfer;
import resto.back.store.OutgoingInvoice;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.franchise.FranchiseReplicatableEntity;
import resto.front.User;

/**
 * Production order: products a department orders either from a store of the production (storeFrom)
 * or from a supplier. The internal transfers and outgoing invoices made to fulfil it are linked to
 * it; they move the products, so processing the order itself makes no store entries.
 */
@Entity
@RootCachedEntity(loader = LoadedDocuments.Loader.class)
@AccessType("field")
public class ProductionOrderDocument extends AbstractStoreDocument<ProductionOrderItem> implements FranchiseReplicatableEntity {

    /** Store of the production the products are ordered from. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store storeFrom;

    /** Supplier the products are ordered from. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User supplier;

    /** Department that orders the products: the department of the stores of the items. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private DepartmentEntity department;

    /**
     * Saving or deleting the order cascades to its items, and an item removed from this list is
     * deleted as an orphan. mappedBy means each item's own document field holds the link, so an
     * item must reference this order. The list is sorted with the number comparator and, being
     * final, is never replaced.
     */
    @NotNull
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER, mappedBy = "document")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @Sort(type = SortType.COMPARATOR, comparator = DocumentItem.NumComparator.class)
    @org.jetbrains.annotations.NotNull
    private final List<ProductionOrderItem> items = Lists.newArrayList();

    /** Internal transfers made by the order. */
    @NotNull
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "ProductionOrder_InternalTransfer",
            joinColumns = @JoinColumn(name = "productionOrder_id"),
            inverseJoinColumns = @JoinColumn(name = "internalTransfer_id"))
    @Fetch(FetchMode.SUBSELECT)
    @org.jetbrains.annotations.NotNull
    private final Set<InternalTransfer> internalTransfers = new HashSet<>();

    /** Outgoing invoices made by the order. */
    @NotNull
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "ProductionOrder_OutgoingInvoice",
            joinColumns = @JoinColumn(name = "productionOrder_id"),
            inverseJoinColumns = @JoinColumn(name = "outgoingInvoice_id"))
    @Fetch(FetchMode.SUBSELECT)
    @org.jetbrains.annotations.NotNull
    private final Set<OutgoingInvoice> outgoingInvoices = new HashSet<>();

    /** Production order blank the order was made from, if any. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid orderBlankId;

    /**
     * Read and written only through the FranchiseReplicatableEntity accessors below.
     */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid franchiseUniqueId;

    @Deprecated
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid franchiseOriginalId;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid franchiseMasterId;

    @ConstructorWithoutArgs(publicInSharp = true)
    public ProductionOrderDocument() {
    }

    /**
     * The supplier is not a constructor argument; it is set afterwards with setSupplier. Items and
     * linked documents are also added separately.
     */
    public ProductionOrderDocument(@Nullable Guid orderBlankId, @org.jetbrains.annotations.NotNull Date dateIncoming,
                                   @org.jetbrains.annotations.NotNull String documentNumber, @Nullable Store storeFrom,
                                   @Nullable DepartmentEntity department) {
        // The base document takes the number and the incoming date.
        super(documentNumber, dateIncoming);
        this.orderBlankId = orderBlankId;
        this.storeFrom = storeFrom;
        this.department = department;
    }

    @Override
    public DocumentType getType() {
        // Every production order reports the same document type.
        return DocumentType.PRODUCTION_ORDER;
    }

    @Override
    protected List<ProductionOrderItem> getModifiableItems() {
        // Gives the base class the backing list itself, not a copy.
        return items;
    }

    @Nullable
    public Store getStoreFrom() {
        return storeFrom;
    }

    @Nullable
    public User getSupplier() {
        return supplier;
    }

    public void setSupplier(@Nullable User supplier) {
        // The write sits between updating() and update(), the same pattern the setters of other
        // entities here use.
        updating();
        this.supplier = supplier;
        update();
    }

    /**
     * Whether the products are ordered from a supplier rather than from a store of the production.
     */
    public boolean isSupplierTo() {
        // Only the supplier is checked, so an order that has both a supplier and a storeFrom
        // counts as a supplier order.
        return supplier != null;
    }

    @Nullable
    public Guid getOrderBlankId() {
        return orderBlankId;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    /** Department the ordered products go to: the ordering department. */
    @Nullable
    public DepartmentEntity getDepartmentTo() {
        // Returns the same field as getDepartment.
        return department;
    }

    /**
     * Internal transfers and outgoing invoices linked to the order; deleted ones only when
     * includeDeleted is set.
     */
    @org.jetbrains.annotations.NotNull
    public List<ProductionOrderLinkedDocument> getLinkedDocuments(boolean includeDeleted) {
        // Transfers come before invoices, but order within each group follows HashSet iteration
        // and is not fixed.
        List<ProductionOrderLinkedDocument> result = new ArrayList<>();
        for (InternalTransfer transfer : internalTransfers) {
            // For example, with one deleted transfer and one active invoice, false returns only
            // the invoice and true returns both.
            if (includeDeleted || transfer.getStatus() != DocumentStatus.DELETED) {
                result.add(transfer);
            }
        }
        for (OutgoingInvoice invoice : outgoingInvoices) {
            if (includeDeleted || invoice.getStatus() != DocumentStatus.DELETED) {
                result.add(invoice);
            }
        }
        return result;
    }

    @org.jetbrains.annotations.NotNull
    @Override
    public Set<Store> getAllStores() {
        // A set collapses duplicates. With storeFrom S1 and two items to S2, the result is {S1,
        // S2}. An order with no storeFrom and no items gives an empty set.
        Set<Store> stores = new HashSet<>();
        if (storeFrom != null) {
            stores.add(storeFrom);
        }
        for (ProductionOrderItem item : items) {
            stores.add(item.getStore());
        }
        return stores;
    }

    /** An order is deleted by its status. */
    @Override
    public boolean isDeleted() {
        // Decided only by the status field.
        return getStatus() == DocumentStatus.DELETED;
    }

    @Nullable
    @Override
    public Guid getFranchiseUniqueId() {
        return franchiseUniqueId;
    }

    @Override
    public void setFranchiseUniqueId(@Nullable Guid uniqueId) {
        // Unlike setSupplier, this setter does not call updating or update.
        this.franchiseUniqueId = uniqueId;
    }

    @Deprecated
    @Nullable
    @Override
    public Guid getFranchiseOriginalId() {
        return franchiseOriginalId;
    }

    @Deprecated
    @Override
    public void setFranchiseOriginalId(@Nullable Guid originalId) {
        // The deprecated field can still be read and written through these accessors.
        this.franchiseOriginalId = originalId;
    }

    @Nullable
    @Override
    public Guid getFranchiseMasterId() {
        return franchiseMasterId;
    }

    @Override
    public void setFranchiseMasterId(@Nullable Guid masterId) {
        this.franchiseMasterId = masterId;
    }
}
