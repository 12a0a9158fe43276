/*
 * Holds one map point as two BigDecimal degree values. DeliveryGeocodeResponse.toPoint builds it
 * from a found latitude and longitude, and DeliveryZone keeps polygons as lists of it, converting
 * each coordinate with doubleValue in contains.
 */
package resto.front.delivery.geocode;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;

import resto.db.DataClassEntityField;

/**
 * A point on the map: x is the latitude, y the longitude, in degrees.
 */
@DataClassEntityField
public class DeliveryZonePoint {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal x;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal y;

    protected DeliveryZonePoint() {
        this.x = null;
        this.y = null;
    }

    /**
     * Callers pass latitude as x and longitude as y. DeliveryZone.contains reads polygon corners
     * in the same order, so mixing the order would misplace the point.
     */
    public DeliveryZonePoint(@org.jetbrains.annotations.NotNull BigDecimal x, @org.jetbrains.annotations.NotNull BigDecimal y) {
        this.x = x;
        this.y = y;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getX() {
        return x;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getY() {
        return y;
    }
}
