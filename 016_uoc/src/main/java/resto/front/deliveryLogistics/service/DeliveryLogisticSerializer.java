package resto.front.deliveryLogistics.service;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import resto.db.Guid;

/**
 * JSON forms of the values exchanged with the delivery logistics and UOC services: a Guid is its
 * string form.
 */
public final class DeliveryLogisticSerializer {

    /**
     * Written as Guid.toString(); guidDeserializer reads it back with Guid.fromString, so the two
     * forms must match.
     */
    public static final JsonSerializer<Guid> guidSerializer = (guid, type, context) -> new JsonPrimitive(guid.toString());

    /**
     * Expects a JSON string.
     */
    public static final JsonDeserializer<Guid> guidDeserializer = (json, type, context) -> Guid.fromString(json.getAsString());

    private DeliveryLogisticSerializer() {
    }
}
