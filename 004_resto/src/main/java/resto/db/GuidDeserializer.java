package resto.db;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Reads a {@link Guid} from its JSON string form; an empty string gives null.
 */
public class GuidDeserializer extends JsonDeserializer<Guid> {

    @Override
    public Guid deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Object and array tokens give null from getValueAsString, and that null goes to
        // Guid.parseUUID as is.
        return Guid.parseUUID(p.getValueAsString());
    }
}
