/*
 * Carries one item of an order: the product id, name and amount, plus an optional code, sum,
 * guest, comment and modifiers. The three-argument constructor leaves the optional fields null.
 * The eight-argument constructor chains to it before filling them.
 */
package resto.iikonet.orders;

import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * An item of an order: the product (id, name, code), amount, sum, the guest it is for, the comment,
 * its modifiers and, for an item of a combo, the combo it belongs to.
 */
public class OrderItem {

    private UUID id;
    @Nullable
    private String name;
    private BigDecimal amount;
    @Nullable
    private String code;
    @Nullable
    private BigDecimal sum;
    @Nullable
    private UUID guestId;
    @Nullable
    private String comment;
    @Nullable
    private List<OrderItemModifier> modifiers;
    /**
     * No constructor or setter here assigns it, so items built by these constructors return null
     * from getComboInformation.
     */
    @Nullable
    private ComboItemInformation comboInformation;

    public OrderItem(UUID id, @Nullable String name, BigDecimal amount) {
        this.id = id;
        this.name = name;
        this.amount = amount;
    }

    public OrderItem(UUID id, @Nullable String name, BigDecimal amount, @Nullable String code, @Nullable BigDecimal sum,
                     @Nullable UUID guestId, @Nullable String comment, @Nullable List<OrderItemModifier> modifiers) {
        this(id, name, amount);
        this.code = code;
        this.sum = sum;
        this.guestId = guestId;
        this.comment = comment;
        this.modifiers = modifiers;
    }

    public UUID getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    /**
     * The comment is the only field with a setter; it can be replaced, or cleared with null.
     */
    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    /**
     * Returns the stored list itself, which may be null, so callers must check for null before
     * iterating.
     */
    @Nullable
    public List<OrderItemModifier> getModifiers() {
        return modifiers;
    }

    @Nullable
    public ComboItemInformation getComboInformation() {
        return comboInformation;
    }
}
