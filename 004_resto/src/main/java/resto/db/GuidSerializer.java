package resto.db;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

/**
 * Writes a {@link Guid} to JSON as its standard string form.
 */
public class GuidSerializer extends JsonSerializer<Guid> {

    @Override
    public void serialize(Guid value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Jackson writes JSON null itself without calling this serializer, so value is not null
        // here.
        gen.writeString(value.toString());
    }
}
