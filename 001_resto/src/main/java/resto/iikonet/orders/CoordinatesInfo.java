/*
 * Holds a latitude and longitude pair as doubles that cannot change after construction.
 */
package resto.iikonet.orders;

import java.math.BigDecimal;

/**
 * A point on the map: latitude and longitude.
 */
public class CoordinatesInfo {

    /**
     * Neither constructor checks the range of the values.
     */
    private final double latitude;
    private final double longitude;

    public CoordinatesInfo(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Converts each BigDecimal with doubleValue, which may round; a null argument throws
     * NullPointerException.
     */
    public CoordinatesInfo(BigDecimal latitude, BigDecimal longitude) {
        this(latitude.doubleValue(), longitude.doubleValue());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
