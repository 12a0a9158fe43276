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

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;

/**
 * Turns delivery addresses into map points through the geocoding service that the setting
 * delivery-geocoder-url names (a search that answers as OpenStreetMap Nominatim does: a JSON
 * array of places with "lat" and "lon"). Without the setting no address is found.
 */
public class DeliveryOrderGeocodeService {

    private static final int TIMEOUT_MS = 10_000;

    private DeliveryOrderGeocodeService() {
    }

    /**
     * The first place the service finds for the address, as one line such as "City, Street, 1".
     */
    @NotNull
    public static DeliveryGeocodeResponse getSinglePoint(@NotNull String address) {
        String serviceUrl = RestoServiceLocator.get(RestoProperties.class).getDeliveryGeocoderUrl();
        if (StringUtils.isBlank(serviceUrl)) {
            return new DeliveryGeocodeResponse(null, null);
        }
        try {
            URL url = new URL(serviceUrl + (serviceUrl.contains("?") ? "&" : "?") + "format=json&limit=1&q="
                    + URLEncoder.encode(address, StandardCharsets.UTF_8.name()));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                JsonElement places = JsonParser.parseReader(reader);
                if (!places.isJsonArray() || ((JsonArray) places).size() == 0) {
                    return new DeliveryGeocodeResponse(null, null);
                }
                JsonObject place = ((JsonArray) places).get(0).getAsJsonObject();
                return new DeliveryGeocodeResponse(new BigDecimal(place.get("lat").getAsString()),
                        new BigDecimal(place.get("lon").getAsString()));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            throw RestoException.wrap(e).format("Cannot geocode address '%s'", address);
        }
    }
}
