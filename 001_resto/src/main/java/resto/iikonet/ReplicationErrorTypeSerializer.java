/*
 * Gson adapter for ReplicationErrorType. It writes a value as the string returned by getName. It
 * reads a JSON number 0, 1 or 2 back as UNKNOWN, NOT_USING_IIKOCARD5 or ZERO_SMS_BALANCE.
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

public class ReplicationErrorTypeSerializer implements JsonSerializer<ReplicationErrorType>,
        JsonDeserializer<ReplicationErrorType> {
    @Override
    public JsonElement serialize(ReplicationErrorType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getName());
    }

    @Override
    public ReplicationErrorType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The literals 00, 01 and 02 are octal but equal 0, 1 and 2. For example, 1 becomes
        // NOT_USING_IIKOCARD5, and any other number, such as 3, throws JsonParseException. An
        // element that is not numeric already fails inside getAsInt.
        if (json.getAsInt() == 00 ) {
            return ReplicationErrorType.UNKNOWN;
        }
        else if (json.getAsInt() == 01 ) {
            return ReplicationErrorType.NOT_USING_IIKOCARD5;
        }
        else if (json.getAsInt() == 02 ) {
            return ReplicationErrorType.ZERO_SMS_BALANCE;
        }
        else throw new JsonParseException("Could not deserialize ReplicationErrorType " + json.getAsInt());
    }
}
