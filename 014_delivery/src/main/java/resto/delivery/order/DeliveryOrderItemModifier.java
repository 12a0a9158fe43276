/*
 * Describes one modifier applied to a delivery order item as an embeddable value: product, amount,
 * unit price, sum, optional modifier group and size, and deletion state. It is not an entity of
 * its own, yet it carries its own Guid so the modifiers of one item can be told apart. The public
 * constructor sets every required value at once. The group, size, deletion fields and the common
 * flag are set afterwards through setters.
 */
package resto.delivery.order;

import java.math.BigDecimal;

import javax.persistence.Embeddable;
import javax.persistence.Embedded;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductSize;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;

/**
 * A modifier of a delivery order item, one row of the DeliveryModifiers table. It has an id of its
 * own, so that a client can tell its modifiers apart.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class DeliveryOrderItemModifier {

    /**
     * Stored as a column through GuidType. Because this is an embedded value, nothing here keeps
     * the id unique; the caller supplies it.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.GuidType")
    @org.jetbrains.annotations.NotNull
    private Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal price;

    @DefaultBool(false)
    private boolean pricePredefined;

    /**
     * Stored as given; nothing here derives it from amount and price. For amount 2 and price 50,
     * the caller decides whether 100 or another total goes in.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    /**
     * Stored through ReferenceEntityType rather than a ManyToOne mapping, so the column holds a
     * reference to the product.
     */
    @NotNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** The modifier group of the dish the modifier was taken from; null for a free modifier. */
    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ProductGroup modifierGroup;

    @DefaultNull
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @Nullable
    private ProductSize size;

    /**
     * Deletion is recorded by this flag, so the modifier stays in place. setDeleted and
     * setDeletionMethod are separate calls, and nothing ties one to the other.
     */
    @DefaultBool(false)
    private boolean deleted;

    /**
     * May be null; this class does not require it to agree with the deleted flag.
     */
    @Embedded
    @DefaultNull
    @Nullable
    private DeletionMethod deletionMethod;

    /** A modifier shared by the whole item rather than one portion of it. */
    @DefaultBool(false)
    private boolean common;

    /**
     * Leaves the not-null fields null and the flags false; only the public constructor sets all
     * required values.
     */
    protected DeliveryOrderItemModifier() {
        this.id = null;
        this.amount = null;
        this.price = null;
        this.sum = null;
        this.product = null;
    }

    public DeliveryOrderItemModifier(@org.jetbrains.annotations.NotNull Guid id,
                                     @org.jetbrains.annotations.NotNull BigDecimal amount,
                                     @org.jetbrains.annotations.NotNull BigDecimal price, boolean pricePredefined,
                                     @org.jetbrains.annotations.NotNull BigDecimal sum,
                                     @org.jetbrains.annotations.NotNull Product product) {
        this.id = id;
        this.amount = amount;
        this.price = price;
        this.pricePredefined = pricePredefined;
        this.sum = sum;
        this.product = product;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    public void setId(@org.jetbrains.annotations.NotNull Guid id) {
        this.id = id;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPrice() {
        return price;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public ProductGroup getModifierGroup() {
        return modifierGroup;
    }

    public void setModifierGroup(@Nullable ProductGroup modifierGroup) {
        this.modifierGroup = modifierGroup;
    }

    @Nullable
    public ProductSize getSize() {
        return size;
    }

    public void setSize(@Nullable ProductSize size) {
        this.size = size;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setDeletionMethod(@Nullable DeletionMethod deletionMethod) {
        this.deletionMethod = deletionMethod;
    }

    public void setCommon(boolean common) {
        this.common = common;
    }
    public boolean isPricePredefined() {
        return pricePredefined;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Nullable
    public DeletionMethod getDeletionMethod() {
        return deletionMethod;
    }

    public boolean isCommon() {
        return common;
    }
}
