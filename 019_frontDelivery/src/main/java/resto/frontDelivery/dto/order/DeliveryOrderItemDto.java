/*
 * Holds one line of a delivery order as a mutable data object: the product and optional size,
 * amount, unit price and sum, status, deletion state, guest, combo membership, waiter and a list
 * of modifiers. Every field has a plain getter and setter with no checks, and the annotations only
 * declare which values must be present and which booleans default to true or false. The only real
 * logic, findModifiersFor, searches the modifier list one way for a single product and another way
 * for a product group.
 */
package resto.frontDelivery.dto.order;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.product.ProductGroupDto;
import resto.frontDelivery.dto.product.ProductSizeDto;
import resto.frontDelivery.dto.user.UserDto;

@DataClass
public class DeliveryOrderItemDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid id;

    private boolean splitted;

    @Nullable
    private Guid orderItemsAggregationId;

    /**
     * The annotation declares true as the default, but neither constructor sets this field, so a
     * Java-built instance starts with false.
     */
    @DefaultBool(true)
    private boolean mainPiece;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private ProductDto product;

    @Nullable
    private ProductSizeDto size;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal price;

    /**
     * The declared default matches the Java default of false; the full constructor overwrites it
     * from its argument.
     */
    @DefaultBool(false)
    private boolean pricePredefined;

    /**
     * Stored independently of price and amount; nothing in this class recomputes it, so changing
     * amount or price leaves sum as it was.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    @Nullable
    private String comment;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private DeliveryOrderItemStatusDto status;

    private boolean deleted;

    /**
     * Neither constructor sets this, so it stays null until setDeletionMethod is called.
     */
    private DeletionMethodDto deletionMethod;

    /**
     * Set by the full constructor, yet unlike id or product it carries no not-null annotation on
     * the field or its accessors.
     */
    private Guid guestId;

    @Nullable
    private Guid comboId;

    @Nullable
    private Guid comboGroupId;

    /**
     * Deprecated, and kept separately from waiter below; nothing here keeps the two consistent.
     */
    @Nullable
    @Deprecated
    private Guid waiterId;

    @Nullable
    private UserDto waiter;

    /**
     * Starts as an empty list so getModifiers and findModifiersFor work on a freshly built item
     * without a null check.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<DeliveryOrderItemModifierDto> modifiers = Lists.newArrayList();

    /**
     * An int, so it is 0 until setRank is called.
     */
    private int rank;

    /**
     * Leaves id, product, amount, price, sum and status null despite their not-null annotations,
     * so callers must fill them before use.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public DeliveryOrderItemDto() {
    }

    /**
     * Sets only these eight fields; the rest keep their defaults, such as an empty modifier list
     * and mainPiece false.
     */
    public DeliveryOrderItemDto(@org.jetbrains.annotations.NotNull Guid id,
                                @org.jetbrains.annotations.NotNull ProductDto product,
                                @org.jetbrains.annotations.NotNull BigDecimal amount,
                                @org.jetbrains.annotations.NotNull BigDecimal price,
                                boolean pricePredefined,
                                @org.jetbrains.annotations.NotNull BigDecimal sum,
                                @org.jetbrains.annotations.NotNull DeliveryOrderItemStatusDto status,
                                @org.jetbrains.annotations.NotNull Guid guestId) {
        this.id = id;
        this.product = product;
        this.amount = amount;
        this.price = price;
        this.pricePredefined = pricePredefined;
        this.sum = sum;
        this.status = status;
        this.guestId = guestId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    public void setId(@org.jetbrains.annotations.NotNull Guid id) {
        this.id = id;
    }

    public boolean isSplitted() {
        return splitted;
    }

    public void setSplitted(boolean splitted) {
        this.splitted = splitted;
    }

    @Nullable
    public Guid getOrderItemsAggregationId() {
        return orderItemsAggregationId;
    }

    public void setOrderItemsAggregationId(@Nullable Guid orderItemsAggregationId) {
        this.orderItemsAggregationId = orderItemsAggregationId;
    }

    public boolean isMainPiece() {
        return mainPiece;
    }

    public void setMainPiece(boolean mainPiece) {
        this.mainPiece = mainPiece;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public DeletionMethodDto getDeletionMethod() {
        return deletionMethod;
    }

    public void setDeletionMethod(DeletionMethodDto deletionMethod) {
        this.deletionMethod = deletionMethod;
    }

    @org.jetbrains.annotations.NotNull
    public DeliveryOrderItemStatusDto getStatus() {
        return status;
    }

    public void setStatus(@org.jetbrains.annotations.NotNull DeliveryOrderItemStatusDto status) {
        this.status = status;
    }

    @org.jetbrains.annotations.NotNull
    public ProductDto getProduct() {
        return product;
    }

    public void setProduct(@org.jetbrains.annotations.NotNull ProductDto product) {
        this.product = product;
    }

    @Nullable
    public ProductSizeDto getSize() {
        return size;
    }

    public void setSize(@Nullable ProductSizeDto size) {
        this.size = size;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(@org.jetbrains.annotations.NotNull BigDecimal amount) {
        this.amount = amount;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(@org.jetbrains.annotations.NotNull BigDecimal price) {
        this.price = price;
    }

    public boolean isPricePredefined() {
        return pricePredefined;
    }

    public void setPricePredefined(boolean pricePredefined) {
        this.pricePredefined = pricePredefined;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(@org.jetbrains.annotations.NotNull BigDecimal sum) {
        this.sum = sum;
    }

    @org.jetbrains.annotations.NotNull
    public List<DeliveryOrderItemModifierDto> getModifiers() {
        // Returns the stored list itself, so adding or removing through it changes this item's
        // modifiers.
        return modifiers;
    }

    public void setModifiers(@org.jetbrains.annotations.NotNull List<DeliveryOrderItemModifierDto> modifiers) {
        // Keeps the given list by reference rather than copying its elements.
        this.modifiers = modifiers;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    public Guid getGuestId() {
        return guestId;
    }

    public void setGuestId(Guid guestId) {
        this.guestId = guestId;
    }

    @Deprecated
    @Nullable
    public Guid getWaiterId() {
        return waiterId;
    }

    @Deprecated
    public void setWaiterId(@Nullable Guid waiterId) {
        this.waiterId = waiterId;
    }

    @Nullable
    public UserDto getWaiter() {
        return waiter;
    }

    public void setWaiter(@Nullable UserDto waiter) {
        this.waiter = waiter;
    }

    // For a product: only the first ungrouped modifier of it; for a group: all modifiers of that group
    @org.jetbrains.annotations.NotNull
    public Collection<DeliveryOrderItemModifierDto> findModifiersFor(@org.jetbrains.annotations.NotNull ProductTreeEntity productTreeEntity) {
        // A new list each call; it stays empty when the entity is neither a Product nor a
        // ProductGroup, or when nothing matches.
        final Collection<DeliveryOrderItemModifierDto> result = Lists.newArrayList();
        if (productTreeEntity instanceof Product) {
            for (DeliveryOrderItemModifierDto modifierDto : getModifiers()) {
                // For product P with modifiers [A(P, group G), B(P, no group), C(P, no group)], A
                // fails the group test and B is the first match.
                if ((modifierDto.getProduct().getProductId().equals(productTreeEntity.getId()))
                        && (modifierDto.getModifierGroup() == null)) {
                    result.add(modifierDto);
                    // Stops after the first match, so in the example C is never returned and the
                    // result is just [B].
                    break;
                }
            }
        } else if (productTreeEntity instanceof ProductGroup) {
            for (DeliveryOrderItemModifierDto modifierDto : getModifiers()) {
                ProductGroupDto group = modifierDto.getModifierGroup();
                // The null test skips ungrouped modifiers; for group G in the example the result
                // is [A], and every matching modifier is collected.
                if (group != null && group.getProductGroupId().equals(productTreeEntity.getId())) {
                    result.add(modifierDto);
                }
            }
        }
        // The returned collection is separate from the modifier list, so changing it leaves this
        // item unchanged, although the elements themselves are shared.
        return result;
    }

    @Nullable
    public Guid getComboId() {
        return comboId;
    }

    public void setComboId(@Nullable Guid comboId) {
        this.comboId = comboId;
    }

    @Nullable
    public Guid getComboGroupId() {
        return comboGroupId;
    }

    public void setComboGroupId(@Nullable Guid comboGroupId) {
        this.comboGroupId = comboGroupId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
