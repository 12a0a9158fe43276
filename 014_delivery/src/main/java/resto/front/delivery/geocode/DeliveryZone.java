package resto.front.delivery.geocode;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * A delivery zone: on the map a polygon of points, when zones are defined by addresses the houses
 * it takes in.
 */
@DataClassEntityField
public class DeliveryZone {

    @NotNull
    private final String name;

    @NotNull
    private final List<DeliveryZonePoint> coordinates = new ArrayList<>();

    @NotNull
    private final List<DeliveryZoneAddress> addresses = new ArrayList<>();

    @ConstructorWithoutArgs
    protected DeliveryZone() {
        // The lists start empty whichever way the zone is made.
        this.name = null;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public List<DeliveryZonePoint> getCoordinates() {
        return coordinates;
    }

    @NotNull
    public List<DeliveryZoneAddress> getAddresses() {
        return addresses;
    }

    /** Whether the point lies inside the polygon of the zone (a zone of less than three points has no inside). */
    public boolean contains(@NotNull DeliveryZonePoint point) {
        if (coordinates.size() < 3) {
            return false;
        }
        // Compared as doubles; x is the latitude and y the longitude.
        double x = point.getX().doubleValue();
        double y = point.getY().doubleValue();
        boolean inside = false;
        // Ray casting: j starts at the last point so the edge back to the first closes the
        // polygon. Each edge that crosses the point's y to its right flips inside; an odd count
        // means inside. For the square (0,0),(0,2),(2,2),(2,0) and point (1,1) only the edge at x
        // = 2 counts, so the point is inside.
        for (int i = 0, j = coordinates.size() - 1; i < coordinates.size(); j = i++) {
            double xi = value(coordinates.get(i).getX());
            double yi = value(coordinates.get(i).getY());
            double xj = value(coordinates.get(j).getX());
            double yj = value(coordinates.get(j).getY());
            // The first test makes yj and yi differ, so a horizontal edge never divides by zero.
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static double value(@NotNull BigDecimal coordinate) {
        return coordinate.doubleValue();
    }
}
