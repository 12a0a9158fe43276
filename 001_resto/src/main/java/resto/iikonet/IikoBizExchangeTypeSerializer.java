/*
 * Gson adapter for IikoBizExchangeType. serialize writes the type's getId value as a JSON
 * primitive. deserialize reads the JSON as an int and returns the constant at that position in
 * values().
 */
package resto.iikonet;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import resto.iikonet.protocol.IikoBizExchangeType;

public class IikoBizExchangeTypeSerializer implements JsonSerializer<IikoBizExchangeType>, JsonDeserializer<IikoBizExchangeType> {

    @Override
    public JsonElement serialize(IikoBizExchangeType src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        return new JsonPrimitive(src.getId());
    }

    @Override
    public IikoBizExchangeType deserialize(JsonElement json, Type typeOfT,
                                           JsonDeserializationContext context) throws JsonParseException {
        // A number outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException, and an
        // element that is not numeric fails inside getAsInt.
        return IikoBizExchangeType.values()[json.getAsInt()];
    }
}
