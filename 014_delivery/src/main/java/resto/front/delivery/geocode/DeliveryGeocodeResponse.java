package resto.front.delivery.geocode;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

/**
 * What the geocoding service found for an address: its point, or none.
 */
@DataClass
public class DeliveryGeocodeResponse {

    @Nullable
    private final BigDecimal latitude;

    @Nullable
    private final BigDecimal longitude;

    public DeliveryGeocodeResponse(@Nullable BigDecimal latitude, @Nullable BigDecimal longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The point found, or null when the address was not found. */
    @Nullable
    public DeliveryZonePoint toPoint() {
        return latitude == null || longitude == null ? null : new DeliveryZonePoint(latitude, longitude);
    }
}
