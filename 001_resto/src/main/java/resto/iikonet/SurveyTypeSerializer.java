/*
 * Gson serializer that writes a SurveyType as a JSON primitive holding its getId value, not the
 * enum constant name.
 */
package resto.iikonet;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import resto.iikonet.survey.SurveyType;

public class SurveyTypeSerializer implements JsonSerializer<SurveyType> {
    @Override
    public JsonElement serialize(SurveyType src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getId());
    }
}
