/*
 * A delivery order line: a product, its amount, unit price and sum, a status, and an ordered list
 * of modifiers, plus optional size, guest, waiter, comment and combo or aggregation identifiers.
 * Each item belongs to one order through a many-to-one link. Hibernate builds loaded instances
 * with the protected no-argument constructor and sets the fields directly. Application code uses
 * the full constructor, which sets every required field, while the modifiers list starts empty.
 * Deletion is recorded with a flag and an optional embedded description of how it happened.
 */
package resto.delivery.order;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.IndexColumn;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.db.CachedEntity;
import resto.db.CachedEntityWithItems;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.hibernate.Property;
import resto.db.loaders.NonCachingHibernateEntityLoader;
import resto.db.upgrade.FillFactorGroup;
import resto.front.User;
import resto.utils.collect.CollectionsUtil;

/**
 * Field access means Hibernate reads and writes the private fields directly, so no setter runs
 * during loading or saving. The clustered index on the order id column keeps each order's items
 * together in storage.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@TableIndexes(
        value = @TableIndex(columnNames = "deliveryOrder_id", clustered = true), fillFactor = FillFactorGroup.SPARSE
)
@AccessType("field")
public class DeliveryOrderItem extends CachedEntity implements CachedEntityWithItems {

    /**
     * No default is declared, so an item made with the full constructor has rank 0 until setRank
     * is called.
     */
    @Column
    private int rank;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * This entity's item count is the number of its modifiers, not the number of items in the
     * order.
     */
    public int getItemsCount() {
        return CollectionsUtil.tryGetSize(modifiers);
    }

    /**
     * The required fields stay null until Hibernate fills them, so an instance made here is only
     * usable after loading.
     */
    protected DeliveryOrderItem() {
        // нужен для Hibernate
        deliveryOrder = null;
        amount = null;
        price = null;
        product = null;
        sum = null;
        status = null;
    }

    public DeliveryOrderItem(Guid id, @org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder,
                             @org.jetbrains.annotations.NotNull BigDecimal price, final boolean pricePredefined,
                             @org.jetbrains.annotations.NotNull BigDecimal amount, @org.jetbrains.annotations.NotNull Product product,
                             @org.jetbrains.annotations.NotNull BigDecimal sum,
                             @org.jetbrains.annotations.NotNull DeliveryOrderItemStatus status) {
        super(id);

        this.deliveryOrder = deliveryOrder;
        this.price = price;
        this.pricePredefined = pricePredefined;
        this.amount = amount;
        this.product = product;
        this.sum = sum;
        this.status = status;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryOrderItemStatus getStatus() {
        return status;
    }

    public void setStatus(@org.jetbrains.annotations.NotNull DeliveryOrderItemStatus status) {
        this.status = status;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public DeletionMethod getDeletionMethod() {
        return deletionMethod;
    }

    public void setDeletionMethod(DeletionMethod deletionMethod) {
        this.deletionMethod = deletionMethod;
    }

    @NotNull
    @org.jetbrains.annotations.NotNull
    @ManyToOne
    private AbstractDeliveryOrder deliveryOrder;

    @org.jetbrains.annotations.NotNull
    public AbstractDeliveryOrder getDeliveryOrder() {
        return deliveryOrder;
    }

    public void setDeliveryOrder(@org.jetbrains.annotations.NotNull AbstractDeliveryOrder deliveryOrder) {
        this.deliveryOrder = deliveryOrder;
    }

    /**
     * Names for building queries: DELIVERY_ORDER is the mapped field, DELIVERY_ORDER_ID is the
     * column that the clustered index also uses.
     */
    public static final Property<DeliveryOrder> DELIVERY_ORDER =
            new Property<DeliveryOrder>("deliveryOrder");

    public static final Property<Guid> DELIVERY_ORDER_ID =
            new Property<Guid>("deliveryOrder_id");

    @Column
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount;

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(@org.jetbrains.annotations.NotNull BigDecimal amount) {
        this.amount = amount;
    }

    @Column
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal price;

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(@org.jetbrains.annotations.NotNull BigDecimal price) {
        this.price = price;
    }

    /**
     * Set only through the constructor or its setter, never derived from the product.
     */
    @Column
    @DefaultBool(false)
    private boolean pricePredefined;

    public boolean isPricePredefined() {
        return pricePredefined;
    }

    public void setPricePredefined(boolean pricePredefined) {
        this.pricePredefined = pricePredefined;
    }

    @Column
    @DefaultBool(false)
    private boolean splitted;

    public boolean isSplitted() {
        return splitted;
    }

    public void setSplitted(boolean splitted) {
        this.splitted = splitted;
    }


    /**
     * Kept as a bare GUID column through GuidType rather than an association, so the mapping does
     * not check what it refers to.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @DefaultNull
    @Nullable
    private Guid orderItemsAggregationId;

    @Nullable
    public Guid getOrderItemsAggregationId() {
        return orderItemsAggregationId;
    }

    public void setOrderItemsAggregationId(@Nullable Guid orderItemsAggregationId) {
        this.orderItemsAggregationId = orderItemsAggregationId;
    }

    @Column
    @DefaultBool(true)
    private boolean mainPiece;

    public boolean isMainPiece() {
        return mainPiece;
    }

    public void setMainPiece(boolean mainPiece) {
        this.mainPiece = mainPiece;
    }

    /**
     * Like the aggregation id, comboId and comboGroupId are bare GUIDs with no foreign key, and
     * both are null for an item outside a combo.
     */
    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid comboId;

    @Nullable
    public Guid getComboId() {
        return comboId;
    }

    public void setComboId(@Nullable Guid comboId) {
        this.comboId = comboId;
    }

    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    private Guid comboGroupId;

    @Nullable
    public Guid getComboGroupId() {
        return comboGroupId;
    }

    public void setComboGroupId(@Nullable Guid comboGroupId) {
        this.comboGroupId = comboGroupId;
    }


    /**
     * Mapped with a custom reference type rather than a JPA association, so no ManyToOne join is
     * declared for the product.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    public void setProduct(@org.jetbrains.annotations.NotNull Product product) {
        this.product = product;
    }


    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private ProductSize size;

    @Nullable
    public ProductSize getSize() {
        return size;
    }

    public void setSize(@Nullable ProductSize size) {
        this.size = size;
    }

    /**
     * Required together with price and amount. Callers keep it consistent with them, because
     * nothing in this class recalculates it.
     */
    @Column
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(@org.jetbrains.annotations.NotNull BigDecimal sum) {
        this.sum = sum;
    }

    /**
     * Unlike the other boolean columns, this flag has no declared default. Marking an item deleted
     * leaves it linked to its order.
     */
    @Column
    private boolean deleted;

    /**
     * The column holds at most 255 characters. Null means no comment.
     */
    @Column(length = 255)
    @Nullable
    private String comment;

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    @Column
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DeliveryOrderItemStatus status;

    /**
     * Returns the managed list itself, so adding or removing entries changes what is saved for
     * this item.
     */
    @org.jetbrains.annotations.NotNull
    public List<DeliveryOrderItemModifier> getModifiers() {
        return modifiers;
    }

    /**
     * Replaces the whole list. Its order becomes the stored list_index order.
     */
    public void setModifiers(@org.jetbrains.annotations.NotNull List<DeliveryOrderItemModifier> modifiers) {
        this.modifiers = modifiers;
    }

    /**
     * Embedded, so its columns sit in this item's table. It is null while no deletion method has
     * been recorded.
     */
    @Embedded
    @DefaultNull
    private DeletionMethod deletionMethod;

    /*не делаем foreign key, храним только идентификатор гостя*/
    @DefaultNull
    @Nullable
    @Type(type = "resto.db.hibernate.type.GuidType")
    private Guid guestId;

    @Nullable
    public Guid getGuestId() {
        return guestId;
    }

    public void setGuestId(@Nullable Guid guestId) {
        this.guestId = guestId;
    }


    /**
     * Stored through the same reference type as the product, and may be null.
     */
    @DefaultNull
    @Nullable
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private User waiter;

    @Nullable
    public User getWaiter() {
        return waiter;
    }

    public void setWaiter(@Nullable User waiter) {
        this.waiter = waiter;
    }

    /**
     * Modifiers are value objects in the DeliveryModifiers table, keyed by deliveryOrderItemId,
     * with list_index keeping their order. They load eagerly through a join each time an item is
     * read. The empty default list keeps getModifiers non-null for items made with the full
     * constructor.
     */
    @CollectionOfElements(fetch = FetchType.EAGER)
    @JoinTable(name = "DeliveryModifiers",
            joinColumns = @JoinColumn(name = "deliveryOrderItemId"))
    @IndexColumn(name = "list_index")
    @Fetch(FetchMode.JOIN)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<DeliveryOrderItemModifier> modifiers = Lists.newArrayList();
}
