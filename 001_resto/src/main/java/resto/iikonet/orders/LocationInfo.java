/*
 * Copies a courier's latitude, longitude, accuracy and timestamp from a DeliveryCourierLocation
 * into final fields at construction.
 */
package resto.iikonet.orders;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

import resto.delivery.order.DeliveryCourierLocation;

public class LocationInfo {
    @NotNull
    private final BigDecimal latitude;
    @NotNull
    private final BigDecimal longitude;
    private final int accuracy;
    @NotNull
    private final Date date;

    public LocationInfo(@NotNull final DeliveryCourierLocation courierLocation) {
        this.latitude = courierLocation.getLatitude();
        this.longitude = courierLocation.getLongitude();
        this.accuracy = courierLocation.getAccuracy();
        // The Date is stored as received. Unlike Order, this constructor does not pass it through
        // DateUtils.copyDate.
        this.date = courierLocation.getDate();
    }

    @NotNull
    public BigDecimal getLatitude() {
        return latitude;
    }

    @NotNull
    public BigDecimal getLongitude() {
        return longitude;
    }

    public int getAccuracy() {
        return accuracy;
    }

    @NotNull
    public Date getDate() {
        // Returns the same Date object held in the field.
        return date;
    }
}
