/*
 * Gson serializer that writes a ProductsHierarchyType as a bare JSON string, the value of
 * getName(), instead of an object; typeOfSrc and context are not used.
 */
package resto.iikonet.nomenclature.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import resto.iikonet.nomenclature.ProductsHierarchyType;

public class ProductsHierarchyTypeSerializer implements JsonSerializer<ProductsHierarchyType> {
    @Override
    public JsonElement serialize(ProductsHierarchyType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getName());
    }
}
