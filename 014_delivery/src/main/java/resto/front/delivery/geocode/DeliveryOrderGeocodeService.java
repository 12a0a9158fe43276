package resto.front.delivery.geocode;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.delivery.DeliveryRestrictions;
import resto.utils.log4j.RestoLogger;

/**
 * Turns delivery addresses into map points through the geocoding service that the setting
 * delivery-geocoder-url names (a search that answers as OpenStreetMap Nominatim does: a JSON
 * array of places with "lat" and "lon"). Without the setting no address is found.
 */
public class DeliveryOrderGeocodeService {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Applied to the connect and to each read separately.
     */
    private static final int TIMEOUT_MS = 10_000;

    private DeliveryOrderGeocodeService() {
    }

    /**
     * The first place the service finds for the address, as one line such as "City, Street, 1".
     */
    @NotNull
    public static DeliveryGeocodeResponse getSinglePoint(@NotNull String address) {
        String serviceUrl = RestoServiceLocator.get(RestoProperties.class).getDeliveryGeocoderUrl();
        // No service configured: the answer is "not found", an error response, and nothing is
        // thrown.
        if (StringUtils.isBlank(serviceUrl)) {
            return new DeliveryGeocodeResponse(null, null);
        }
        try {
            // Uses "&" when the setting already has query parameters. The address is URL-encoded
            // as UTF-8: "City, Street, 1" is sent as City%2C+Street%2C+1.
            URL url = new URL(serviceUrl + (serviceUrl.contains("?") ? "&" : "?") + "format=json&limit=1&q="
                    + URLEncoder.encode(address, StandardCharsets.UTF_8.name()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonElement places = JsonParser.parseReader(reader);
                // A non-array answer or an empty array both mean the address is not found; neither
                // throws.
                if (!places.isJsonArray() || ((JsonArray) places).size() == 0) {
                    return new DeliveryGeocodeResponse(null, null);
                }
                JsonObject place = ((JsonArray) places).get(0).getAsJsonObject();
                // A missing "lat" or "lon", or one that is not a number, throws a
                // RuntimeException, which is wrapped below.
                return new DeliveryGeocodeResponse(new BigDecimal(place.get("lat").getAsString()),
                        new BigDecimal(place.get("lon").getAsString()));
            } finally {
                // Runs on every way out, including a parse failure.
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            // Network, HTTP and parse failures all come out as one RestoException that names the
            // address.
            throw RestoException.wrap(e).format("Cannot geocode address '%s'", address);
        }
    }

    /**
     * The address in one line for the geocoding service: "City, Street, house/building, index",
     * the parts that are given.
     */
    @NotNull
    public static String getAddressForGeocoding(@Nullable String city, @Nullable String street, @Nullable String house,
                                                @Nullable String building, @Nullable String index) {
        // House "12" with building "3" gives "12/3"; a building without a house gives "/3". Blank
        // parts are dropped: ("Moscow", "", "12", null, null) gives "Moscow, 12".
        String houseAndBuilding = StringUtils.isEmpty(building) ? house
                : StringUtils.defaultString(house) + "/" + building;
        return Stream.of(city, street, houseAndBuilding, index)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.joining(", "));
    }

    /**
     * The point of the address (geocoded, unless the point is known already) and the delivery zones
     * on the map that it lies in. A failure of the service is an error of the response, not an
     * exception; the ids of the order are for the log.
     */
    @NotNull
    public static DeliveryGeocodeResponse findDeliveryZones(@NotNull String address, @Nullable DeliveryZonePoint knownPoint,
                                                            @Nullable Guid deliveryId, @Nullable Guid orderId) {
        // A known point skips the call to the service.
        DeliveryZonePoint point = knownPoint;
        if (point == null) {
            try {
                point = getSinglePoint(address).toPoint();
            } catch (RestoException e) {
                // A service failure becomes a warning and an error response, so callers get no
                // exception from here.
                LOG.warn.format(e, "Cannot geocode address '%s' of delivery %s (order %s)", address, deliveryId, orderId);
                return new DeliveryGeocodeResponse(null, null, new ArrayList<>(), true);
            }
        }
        // Not found is logged at info; the response is the same as for a failure.
        if (point == null) {
            LOG.info.format("Address '%s' of delivery %s (order %s) is not found", address, deliveryId, orderId);
            return new DeliveryGeocodeResponse(null, null, new ArrayList<>(), true);
        }
        DeliveryRestrictions restrictions = RestoServiceLocator.get(EntityManager.class).getSingleton(DeliveryRestrictions.class);
        List<String> zones = new ArrayList<>();
        // A point may lie in several zones or in none; every matching name is kept, in the order
        // of the zones.
        for (DeliveryZone zone : restrictions.getDeliveryZones()) {
            if (zone.contains(point)) {
                zones.add(zone.getName());
            }
        }
        // The point's x and y go back as latitude and longitude.
        return new DeliveryGeocodeResponse(point.getX(), point.getY(), zones, false);
    }
}
