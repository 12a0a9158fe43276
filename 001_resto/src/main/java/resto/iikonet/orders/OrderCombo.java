package resto.iikonet.orders;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * A combo of an order: its id, name, amount and price, the combo (source) and the programme it
 * comes from.
 */
public class OrderCombo {

    private UUID id;
    @Nullable
    private String name;
    /**
     * An Integer, not an int, so it is null when no amount is given and unboxing it can throw.
     */
    private Integer amount;
    @Nullable
    private BigDecimal price;
    /**
     * The combo this one comes from. programId is null when no programme is given.
     */
    private UUID sourceId;
    @Nullable
    private UUID programId;

    public UUID getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public Integer getAmount() {
        return amount;
    }

    @Nullable
    public BigDecimal getPrice() {
        return price;
    }

    public UUID getSourceId() {
        return sourceId;
    }

    @Nullable
    public UUID getProgramId() {
        return programId;
    }
}
