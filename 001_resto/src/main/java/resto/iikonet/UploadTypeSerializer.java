/*
 * Gson serializer that writes an UploadType as its text id, so NOMENCLATURE_UPLOAD appears as
 * "Nomenclature".
 */
package resto.iikonet;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UploadTypeSerializer implements JsonSerializer<UploadType> {
    @Override
    public JsonElement serialize(UploadType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getId());
    }
}
