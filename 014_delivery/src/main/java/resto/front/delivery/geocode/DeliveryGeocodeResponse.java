package resto.front.delivery.geocode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

/**
 * What the geocoding service found for an address: its point, or none (an error), and the delivery
 * zones that the point lies in.
 */
@DataClass
public class DeliveryGeocodeResponse {

    @Nullable
    private final BigDecimal latitude;

    @Nullable
    private final BigDecimal longitude;

    @NotNull
    private final List<String> zones;

    private final boolean error;

    /**
     * No point, so the response is an error with no zones.
     */
    protected DeliveryGeocodeResponse() {
        this(null, null);
    }

    public DeliveryGeocodeResponse(@Nullable BigDecimal latitude, @Nullable BigDecimal longitude) {
        // Error exactly when either coordinate is missing; the zones start as a new empty list.
        this(latitude, longitude, new ArrayList<>(), latitude == null || longitude == null);
    }

    /**
     * Here the error flag is given apart from the point, so isValid and isError need not agree;
     * the zones list is kept as passed, not copied.
     */
    public DeliveryGeocodeResponse(@Nullable BigDecimal latitude, @Nullable BigDecimal longitude,
                                   @NotNull List<String> zones, boolean error) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zones = zones;
        this.error = error;
    }

    /** Whether the point was found. */
    public boolean isValid() {
        return latitude != null && longitude != null;
    }

    /** Whether geocoding failed: the address was not found or the service did not answer. */
    public boolean isError() {
        return error;
    }

    @Nullable
    public BigDecimal getLatitude() {
        return latitude;
    }

    @Nullable
    public BigDecimal getLongitude() {
        return longitude;
    }

    /** The delivery zones the point lies in; empty when none or not found. */
    @NotNull
    public List<String> getZones() {
        // The list held, not a copy: changes to it show in the response.
        return zones;
    }

    /** The point found, or null when the address was not found. */
    @Nullable
    public DeliveryZonePoint toPoint() {
        return latitude == null || longitude == null ? null : new DeliveryZonePoint(latitude, longitude);
    }
}
