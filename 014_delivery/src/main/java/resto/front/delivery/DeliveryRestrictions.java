package resto.front.delivery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.front.delivery.geocode.DeliveryZone;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DayTime;

/**
 * The delivery restrictions of the chain: the delivery zones, which delivery terminal delivers to
 * each zone and on what terms ({@link DeliveryRestrictionItem}), and the defaults that the items
 * take when the "use same" flags say so. One in the database.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliveryRestrictions extends PersistedEntity {

    /**
     * Starts empty, never null; the getter returns this list itself.
     */
    @Updatable
    @NotNull
    private List<DeliveryRestrictionItem> restrictions = new ArrayList<>();

    @Updatable
    @NotNull
    private List<DeliveryZone> deliveryZones = new ArrayList<>();

    /**
     * Starts as DO_NOT_USE, never null.
     */
    @Updatable
    @NotNull
    private DeliveryRestrictionsMode zonesMode = DeliveryRestrictionsMode.DO_NOT_USE;

    /** The map of the delivery regions that operators look at. */
    @Updatable
    @DefaultNull
    @Nullable
    private String deliveryRegionsMapUrl;

    @Updatable
    private int defaultDeliveryDurationInMinutes;

    @Updatable
    private boolean useSameDeliveryDuration;

    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal defaultMinSum;

    @Updatable
    private boolean useSameMinSum;

    /** The hours of delivery (of all of it, and of every zone when useSameWorkTimeInterval). */
    @Updatable
    @DefaultNull
    @Nullable
    private DayTime defaultFrom;

    @Updatable
    @DefaultNull
    @Nullable
    private DayTime defaultTo;

    @Updatable
    private boolean useSameWorkTimeInterval;

    /** The zones are served all week, whatever days their items name. */
    @Updatable
    private boolean useSameRestrictionsOnAllWeek;

    /** Whether the delivery service is added to courier orders as a product of its price. */
    @Updatable
    private boolean addDeliveryServiceCost;

    /** The order types the delivery service is added to; null for all of them. */
    @Updatable
    @DefaultNull
    @Nullable
    private Set<Guid> orderTypesToAddDeliveryServiceCost;

    @Updatable
    private boolean useSameDeliveryServiceProduct;

    @Updatable
    @DefaultNull
    @Nullable
    private Product defaultDeliveryServiceProduct;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DeliveryRestrictions() {
    }

    /**
     * Restrictions with no zones and no items, which don't restrict the delivery.
     */
    public DeliveryRestrictions(Guid id) {
        super(id);
    }

    @NotNull
    public List<DeliveryRestrictionItem> getRestrictions() {
        return restrictions;
    }

    @NotNull
    public List<DeliveryZone> getDeliveryZones() {
        return deliveryZones;
    }

    public boolean hasZones() {
        return !deliveryZones.isEmpty();
    }

    @NotNull
    public DeliveryRestrictionsMode getZonesMode() {
        return zonesMode;
    }

    /** Whether the zones are polygons on the map and there are some. */
    public boolean isMapPolygonsModeConfigured() {
        return zonesMode == DeliveryRestrictionsMode.MAP_POLYGONS && hasZones();
    }

    /** The zones whose addresses take in the house of the street (zones defined by addresses). */
    @NotNull
    public Collection<String> getZonesByAddress(@NotNull Guid streetId, @Nullable String index, @Nullable String house) {
        // A zone is named once even when several of its addresses take in the house; the names
        // keep the zones' order.
        return deliveryZones.stream()
                .filter(zone -> zone.getAddresses().stream().anyMatch(address -> address.includes(streetId, index, house)))
                .map(DeliveryZone::getName)
                .collect(Collectors.toList());
    }

    /** The items of the zones, in the order they are kept. */
    @NotNull
    public List<DeliveryRestrictionItem> findItemsByZones(@NotNull Collection<String> zones) {
        // Several items may share a zone and all of them come back; an empty collection of zones
        // gives an empty list.
        return restrictions.stream().filter(item -> zones.contains(item.getZone())).collect(Collectors.toList());
    }

    /**
     * Why an order of the sum cannot be delivered (by the item's terminal, or at all when there is
     * no item): it is less than the least sum. Null when it can; self-service orders have no least
     * sum.
     */
    @Nullable
    public String checkMinSum(@NotNull BigDecimal orderSum, @Nullable DeliveryRestrictionItem item, boolean isSelfService) {
        // Checked first: self-service passes whatever the item or the default say.
        if (isSelfService) {
            return null;
        }
        // The default replaces the item's sum when there is no item or useSameMinSum is set; a
        // null sum sets no limit.
        BigDecimal minSum = item == null || useSameMinSum ? defaultMinSum : item.getMinSum();
        // A sum equal to the least one passes; only a smaller one is refused.
        if (minSum != null && orderSum.compareTo(minSum) < 0) {
            return LocalizationUtil.getMessage(RestoServerErrors.OrderSumIsLessThanMinSum, minSum);
        }
        return null;
    }

    /**
     * Why an order cannot be delivered at the date (by the item's terminal, or at all when there
     * is no item): the day of the week or the time is not one of delivery. Null when it can.
     */
    @Nullable
    public String fitToDate(@Nullable DeliveryRestrictionItem item, @NotNull Date deliveryDate) {
        // Without an item, or with useSameRestrictionsOnAllWeek, every day passes.
        int weekMap = item == null || useSameRestrictionsOnAllWeek ? DeliveryRestrictionItem.ALL_WEEK : item.getWeekMap();
        // The JVM's default time zone decides the day and the time of the date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(deliveryDate);
        // Calendar counts the days from Sunday (1); the week map from Monday (bit 0).
        int dayBit = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // Example: Monday is 2, (2 + 5) % 7 = 0, bit 0; Sunday 1 gives 6; Saturday 7 gives 5.
        if ((weekMap & (1 << dayBit)) == 0) {
            return LocalizationUtil.getMessage(RestoServerErrors.DeliveryDateNotFitsWeekDay, deliveryDate);
        }
        // Both ends come from the same source, so an item's from is never paired with the default
        // to.
        DayTime from = item == null || useSameWorkTimeInterval ? defaultFrom : item.getFrom();
        DayTime to = item == null || useSameWorkTimeInterval ? defaultTo : item.getTo();
        // Only the minute of the day is compared; the date itself plays no part here.
        if (!isInInterval(DayTime.getDayTime(deliveryDate).getMinutes(), from, to)) {
            // Without an item the message names the general hours, with one the terminal's.
            return LocalizationUtil.getMessage(item == null ? RestoServerErrors.DeliveryTimeNotFitsTimeInterval
                    : RestoServerErrors.DeliveryTimeNotFitsTerminalTimeInterval, deliveryDate, format(from), format(to));
        }
        return null;
    }

    /** Whether the minute of the day is from..to, both included; the interval may pass midnight, an open end is no limit. */
    private static boolean isInInterval(int minute, @Nullable DayTime from, @Nullable DayTime to) {
        // With an open end only the other end limits, and both null lets every minute pass; such
        // an interval never passes midnight.
        if (from == null || to == null) {
            return (from == null || minute >= from.getMinutes()) && (to == null || minute <= to.getMinutes());
        }
        // Example: from 22:00 (1320) to 02:00 (120) passes 23:30 (1410) and 01:00 (60) but not
        // 12:00 (720); from equal to to passes that one minute only.
        return from.getMinutes() <= to.getMinutes()
                ? minute >= from.getMinutes() && minute <= to.getMinutes()
                : minute >= from.getMinutes() || minute <= to.getMinutes();
    }

    @NotNull
    private static String format(@Nullable DayTime time) {
        // A null end shows as an empty string. Example: 570 minutes gives 09:30.
        return time == null ? "" : String.format("%02d:%02d", time.getMinutes() / 60, time.getMinutes() % 60);
    }

    @Nullable
    public String getDeliveryRegionsMapUrl() {
        return deliveryRegionsMapUrl;
    }

    public int getDefaultDeliveryDurationInMinutes() {
        return defaultDeliveryDurationInMinutes;
    }

    public boolean isUseSameMinSum() {
        return useSameMinSum;
    }

    @Nullable
    public BigDecimal getDefaultMinSum() {
        return defaultMinSum;
    }

    public boolean isUseSameWorkTimeInterval() {
        return useSameWorkTimeInterval;
    }

    @Nullable
    public DayTime getDefaultFrom() {
        return defaultFrom;
    }

    @Nullable
    public DayTime getDefaultTo() {
        return defaultTo;
    }

    public boolean isUseSameRestrictionsOnAllWeek() {
        return useSameRestrictionsOnAllWeek;
    }

    public boolean isUseSameDeliveryDuration() {
        return useSameDeliveryDuration;
    }

    public boolean isAddDeliveryServiceCost() {
        return addDeliveryServiceCost;
    }

    @Nullable
    public Set<Guid> getOrderTypesToAddDeliveryServiceCost() {
        return orderTypesToAddDeliveryServiceCost;
    }

    public boolean isUseSameDeliveryServiceProduct() {
        return useSameDeliveryServiceProduct;
    }

    @Nullable
    public Product getDefaultDeliveryServiceProduct() {
        return defaultDeliveryServiceProduct;
    }
}
