/*
 * Holds an immutable latitude and longitude pair. It is built from two doubles, from a geocode
 * response, or as a zero default.
 */
package resto.frontDelivery.dto.order;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.front.delivery.geocode.DeliveryGeocodeResponse;

@DataClass
public class OrderLocationDto
{
    private final double latitude;

    private final double longitude;

    /**
     * The default is the real point (0, 0). Nothing tells it apart from a genuine location.
     */
    public OrderLocationDto()
    {
        this.latitude = 0;
        this.longitude = 0;
    }

    public OrderLocationDto(double latitude, double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public OrderLocationDto(@NotNull DeliveryGeocodeResponse geocodeResponse)
    {
        // A null latitude or longitude on the response throws NullPointerException here.
        this.latitude = geocodeResponse.getLatitude().doubleValue();
        this.longitude = geocodeResponse.getLongitude().doubleValue();
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }
}
