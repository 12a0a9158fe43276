/*
 * Describes one combo in a delivery order: its id, name, amount and price, the source combo, the
 * program, and the guest. Both public constructors fill the same seven final fields. The int
 * overload converts a whole amount to BigDecimal and delegates to the other. Only id and guestId
 * are declared not null.
 */
package resto.frontDelivery.dto.order;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * A combo of a delivery order; the items with its id make it up, all of one guest.
 */
@DataClass
public class DeliveryOrderComboDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;
    @Nullable
    private final String name;
    /**
     * Null only through the BigDecimal constructor or the no-argument one; the int overload always
     * sets it.
     */
    @Nullable
    private final BigDecimal amount;
    @Nullable
    private final BigDecimal price;
    /** The combo as the menu defines it. */
    @Nullable
    private final Guid sourceId;
    /** The program (campaign) the combo comes from. */
    @Nullable
    private final Guid programId;
    /**
     * Declared not null for validation and static analysis, like id.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid guestId;

    /**
     * Required by ConstructorWithoutArgs; sets all seven fields to null, including the two
     * not-null ones.
     */
    @ConstructorWithoutArgs
    protected DeliveryOrderComboDto() {
        this.id = null;
        this.name = null;
        this.amount = null;
        this.price = null;
        this.sourceId = null;
        this.programId = null;
        this.guestId = null;
    }

    /**
     * amount and price are both BigDecimal and sourceId and programId are both Guid, so swapping
     * either pair compiles unnoticed.
     */
    public DeliveryOrderComboDto(@org.jetbrains.annotations.NotNull Guid id, @Nullable String name,
                                 @Nullable BigDecimal amount, @Nullable BigDecimal price, @Nullable Guid sourceId,
                                 @Nullable Guid programId, @org.jetbrains.annotations.NotNull Guid guestId) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.price = price;
        this.sourceId = sourceId;
        this.programId = programId;
        this.guestId = guestId;
    }

    /**
     * A combo of a whole number of portions, as an order from outside gives it.
     */
    public DeliveryOrderComboDto(@org.jetbrains.annotations.NotNull Guid id, @Nullable String name, int amount,
                                 @Nullable BigDecimal price, @Nullable Guid sourceId, @Nullable Guid programId,
                                 @org.jetbrains.annotations.NotNull Guid guestId) {
        // BigDecimal.valueOf gives scale 0, so 2 becomes 2, not 2.00. This matters if amounts are
        // later compared with equals rather than compareTo.
        this(id, name, BigDecimal.valueOf(amount), price, sourceId, programId, guestId);
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public BigDecimal getAmount() {
        return amount;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    @Nullable
    public Guid getSourceId() {
        return sourceId;
    }

    @Nullable
    public Guid getProgramId() {
        return programId;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getGuestId() {
        return guestId;
    }
}
