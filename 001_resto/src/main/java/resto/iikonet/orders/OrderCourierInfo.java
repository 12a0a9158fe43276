/*
 * Pairs a courier id with an optional location in two final fields, set once by the constructor
 * and exposed only through getters.
 */
package resto.iikonet.orders;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OrderCourierInfo {
    @NotNull
    private final UUID courierId;
    /**
     * May be null, so callers of getLocation must check the result before using it.
     */
    @Nullable
    private final LocationInfo location;

    public OrderCourierInfo(@NotNull UUID courierId, @Nullable LocationInfo location) {
        this.courierId = courierId;
        this.location = location;
    }

    @NotNull
    public UUID getCourierId() {
        return this.courierId;
    }

    @Nullable
    public LocationInfo getLocation() {
        return this.location;
    }
}
