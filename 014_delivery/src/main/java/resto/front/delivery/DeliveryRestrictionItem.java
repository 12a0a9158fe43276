package resto.front.delivery;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.Guid;
import resto.utils.DayTime;

/**
 * One delivery restriction: the delivery terminal (of a department) that delivers to a zone, with
 * the zone's priority (the lower, the sooner it is chosen), the days of the week and the hours it
 * delivers, the least sum of an order, how long a delivery takes and the product that the
 * delivery service is sold as.
 */
@DataClassEntityField
public class DeliveryRestrictionItem {

    /** All the days of the week: bit 0 is Monday, bit 6 Sunday. */
    public static final int ALL_WEEK = 0x7F;

    /**
     * Items are matched to zones by this name in DeliveryRestrictions.findItemsByZones.
     */
    @Nullable
    private final String zone;

    @NotNull
    private final Guid departmentId;

    @Nullable
    private final Guid deliveryTerminalId;

    private final int priority;

    /**
     * Example: 0x1F (bits 0 to 4) is Monday to Friday.
     */
    private final int weekMap;

    /**
     * A null end is no limit; see DeliveryRestrictions.isInInterval.
     */
    @Nullable
    private final DayTime from;

    @Nullable
    private final DayTime to;

    /**
     * Null means no least sum for this item; checkMinSum then lets any order pass.
     */
    @Nullable
    private final BigDecimal minSum;

    private final int deliveryDurationInMinutes;

    @Nullable
    private final Product deliveryServiceProduct;

    /**
     * For the persistence layer: departmentId is null here despite its NotNull until loading fills
     * it, and weekMap starts as the whole week.
     */
    @ConstructorWithoutArgs
    protected DeliveryRestrictionItem() {
        this.zone = null;
        this.departmentId = null;
        this.deliveryTerminalId = null;
        this.priority = 0;
        this.weekMap = ALL_WEEK;
        this.from = null;
        this.to = null;
        this.minSum = null;
        this.deliveryDurationInMinutes = 0;
        this.deliveryServiceProduct = null;
    }

    @Nullable
    public String getZone() {
        return zone;
    }

    @NotNull
    public Guid getDepartmentId() {
        return departmentId;
    }

    @Nullable
    public Guid getDeliveryTerminalId() {
        return deliveryTerminalId;
    }

    public int getPriority() {
        return priority;
    }

    /** The days of the week the zone is served: bit 0 is Monday, bit 6 Sunday. */
    public int getWeekMap() {
        return weekMap;
    }

    @Nullable
    public DayTime getFrom() {
        return from;
    }

    @Nullable
    public DayTime getTo() {
        return to;
    }

    @Nullable
    public BigDecimal getMinSum() {
        return minSum;
    }

    public int getDeliveryDurationInMinutes() {
        return deliveryDurationInMinutes;
    }

    @Nullable
    public Product getDeliveryServiceProduct() {
        return deliveryServiceProduct;
    }
}
