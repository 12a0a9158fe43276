package resto.iikonet.deliverySettings.deliveryRestrictions;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.iikonet.orders.CoordinatesInfo;

/**
 * A delivery zone: its name and the points of its border.
 */
public class DeliveryZoneInfo {
    @Nullable
    private final String name;
    @NotNull
    private final List<CoordinatesInfo> coordinates;

    /**
     * The list is stored, not copied, so later changes to it show in the serialized zone.
     */
    public DeliveryZoneInfo(@Nullable String name, @NotNull List<CoordinatesInfo> coordinates) {
        this.name = name;
        this.coordinates = coordinates;
    }
}
