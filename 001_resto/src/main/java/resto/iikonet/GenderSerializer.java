/*
 * Gson adapter that writes Gender as an integer, 0 for NOT_SPECIFIED, 1 for MALE and 2 for FEMALE,
 * and reads those integers back. Any other Gender throws RestoException on write, and any other
 * number throws JsonParseException on read.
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

import resto.RestoException;
import resto.front.Gender;

public class GenderSerializer implements JsonSerializer<Gender>, JsonDeserializer<Gender> {
	@Override
	public JsonElement serialize(Gender src, Type typeOfSrc,
								 JsonSerializationContext context) {
		if (src == Gender.NOT_SPECIFIED)
			return new JsonPrimitive(0);
		if (src == Gender.MALE)
			return new JsonPrimitive(1);
		if (src == Gender.FEMALE)
			return new JsonPrimitive(2);
		throw RestoException.format("Could not serialize gender %s", src.name());
	}

	@Override
	public Gender deserialize(JsonElement json, Type typeOfT,
							  JsonDeserializationContext context)
			throws JsonParseException {
		// getAsInt() is called up to three times. A non-numeric element fails inside Gson here,
		// before any code is compared.
		if (json.getAsInt() == 0)
			return Gender.NOT_SPECIFIED;
		if (json.getAsInt() == 1)
			return Gender.MALE;
		if (json.getAsInt() == 2)
			return Gender.FEMALE;
		throw new JsonParseException("Could not deserialize gender "
				+ json.getAsInt());
	}
}
