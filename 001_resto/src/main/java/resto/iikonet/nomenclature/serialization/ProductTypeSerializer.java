/*
 * Gson serializer that writes a ProductType as a bare JSON string holding its getName() value, so
 * the JSON carries the name instead of an object.
 */
package resto.iikonet.nomenclature.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import resto.iikonet.nomenclature.ProductType;

public class ProductTypeSerializer implements JsonSerializer<ProductType> {
    @Override
    public JsonElement serialize(ProductType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getName());
    }
}
