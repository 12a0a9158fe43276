/*
 * Base of persisted documents exchanged with an external system, holding header fields and an
 * ordered list of items of the subclass's item type. Subclasses supply the document's type and its
 * statuses, and the type's metadata points back at the number and date properties declared here.
 * Every setter wraps its assignment between updating() and update(). The items are saved, loaded
 * and deleted together with the document through cascading.
 */
package resto.external;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.caller.OperationInfo;
import resto.db.CachedEntity;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * A document exchanged with an external system: number, incoming date, supplier, store, comments,
 * who created and changed it, a deleted flag and its items (kept in the items' tables by the
 * document_id column).
 *
 * @param <TItem> type of the document's items
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractExternalDocument<TItem extends AbstractExternalDocumentItem> extends CachedEntity {

    /**
     * These strings match the field names documentNumber, dateIncoming and deleted, so renaming a
     * field means renaming its string too.
     */
    public static final ComparableProperty<String> DOCUMENT_NUMBER = new ComparableProperty<>("documentNumber");
    public static final ComparableProperty<Date> DATE_INCOMING = new ComparableProperty<>("dateIncoming");
    public static final Property<Boolean> DELETED_PROPERTY = new Property<>("deleted");

    /**
     * Numbers longer than 64 characters do not fit the column.
     */
    @Column(length = 64)
    @DefaultNull
    @Nullable
    private String documentNumber;

    /**
     * Protected, so subclasses may assign it directly, bypassing the setter's copy and its
     * updating()/update() pair.
     */
    @DefaultNull
    @Nullable
    protected Date dateIncoming;

    @DefaultBool(false)
    private boolean deleted;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private User supplier;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private Store store;

    @DefaultNull
    @Type(type = "text")
    @Nullable
    private String comment;

    @DefaultNull
    @Type(type = "text")
    @Nullable
    private String confirmedComment;

    /**
     * Both OperationInfo embeddings share one table, so their date and user columns are renamed to
     * dateCreated/userCreated here and to dateModified/userModified below, which keeps the names
     * from clashing.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateCreated")),
            @AttributeOverride(name = "user", column = @Column(name = "userCreated"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo createdInfo;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "date", column = @Column(name = "dateModified")),
            @AttributeOverride(name = "user", column = @Column(name = "userModified"))
    })
    @DefaultNull
    @Nullable
    private OperationInfo modifiedInfo;

    /**
     * Cascade ALL with DELETE_ORPHAN saves items with the document and deletes items removed from
     * the list; eager SUBSELECT fetching loads the items of all fetched documents in one extra
     * query, sorted by num.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "document_id")
    @Fetch(FetchMode.SUBSELECT)
    @Cascade({org.hibernate.annotations.CascadeType.ALL, org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @OrderBy("num")
    @NotNull
    private List<TItem> items = new ArrayList<>();

    protected AbstractExternalDocument() {
    }

    protected AbstractExternalDocument(@NotNull Guid id) {
        super(id);
    }

    /** The type of the document. */
    @NotNull
    public abstract ExternalDocumentTypeInfo<?, ?> getType();

    /** All states of the document, the main one first. */
    @NotNull
    public abstract List<Enum<?>> getStatusesUntyped();

    /**
     * Counts the loaded items; the list is fetched eagerly, so it is filled as soon as the
     * document is loaded.
     */
    @Override
    public int getItemsCount() {
        return items.size();
    }

    /** The items, in the order of their numbers. */
    @NotNull
    public List<TItem> getItems() {
        // Returns the live list, not a copy: changes made to it go straight into the document
        // without the updating()/update() calls that the setters make.
        return items;
    }

    /**
     * Replaces the whole list object; the new list becomes owned by the document and is saved
     * through the cascade.
     */
    public void setItems(@NotNull List<TItem> items) {
        updating();
        this.items = items;
        update();
    }

    /** The number for a new item: one more than the greatest number of the items. */
    public int getNextItemNum() {
        // Starts at 0, so an empty document gives 1; items numbered 1, 2 and 5 give 6, because
        // gaps are not reused.
        int max = 0;
        for (TItem item : items) {
            max = Math.max(max, item.getNum());
        }
        return max + 1;
    }

    @Nullable
    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(@Nullable String documentNumber) {
        updating();
        this.documentNumber = documentNumber;
        update();
    }

    @Nullable
    public Date getDateIncoming() {
        return dateIncoming;
    }

    public void setDateIncoming(@Nullable Date dateIncoming) {
        updating();
        // Stores a copy, so later changes to the caller's Date object do not move the document's
        // date.
        this.dateIncoming = DateUtils.copyDate(dateIncoming);
        update();
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Deleting only sets the flag; the document and its items stay in place.
     */
    public void setDeleted(boolean deleted) {
        updating();
        this.deleted = deleted;
        update();
    }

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
    public Store getStore() {
        return store;
    }

    public void setStore(@Nullable Store store) {
        updating();
        this.store = store;
        update();
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        updating();
        this.comment = comment;
        update();
    }

    /** The comment of the answer (confirmation or rejection) to the document. */
    @Nullable
    public String getConfirmedComment() {
        return confirmedComment;
    }

    public void setConfirmedComment(@Nullable String confirmedComment) {
        updating();
        this.confirmedComment = confirmedComment;
        update();
    }

    @Nullable
    public OperationInfo getCreatedInfo() {
        return createdInfo;
    }

    /**
     * Created and modified info are set only by callers; nothing in this class fills them in.
     */
    public void setCreatedInfo(@Nullable OperationInfo createdInfo) {
        updating();
        this.createdInfo = createdInfo;
        update();
    }

    @Nullable
    public OperationInfo getModifiedInfo() {
        return modifiedInfo;
    }

    public void setModifiedInfo(@Nullable OperationInfo modifiedInfo) {
        updating();
        this.modifiedInfo = modifiedInfo;
        update();
    }
}
