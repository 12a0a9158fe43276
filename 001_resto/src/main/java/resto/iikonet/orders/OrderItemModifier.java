package resto.iikonet.orders;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A modifier of an order item: the modifier product, its amount and sum, and the group of
 * modifiers it was chosen from (none for a single modifier).
 */
public class OrderItemModifier {

    private UUID id;
    @Nullable
    private String name;
    /**
     * The amount is taken as given; sum is not derived from it and may be null.
     */
    private BigDecimal amount;
    @Nullable
    private BigDecimal sum;
    /**
     * Null when the modifier was not chosen from a group of modifiers.
     */
    @Nullable
    private UUID groupId;
    @Nullable
    private String groupName;

    public OrderItemModifier(UUID id, @Nullable String name, BigDecimal amount, @Nullable BigDecimal sum,
                             @Nullable UUID groupId, @Nullable String groupName) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.sum = sum;
        this.groupId = groupId;
        this.groupName = groupName;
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
    public UUID getGroupId() {
        return groupId;
    }
}
