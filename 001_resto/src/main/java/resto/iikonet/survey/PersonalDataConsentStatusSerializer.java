/*
 * Converts PersonalDataConsentStatus to and from a JSON integer for Gson: UNKNOWN is 0, GIVEN is 1
 * and REVOKED is 2. deserialize reads the element as an int and maps it to a constant, and
 * serialize writes the matching number. Any other value fails in either direction.
 */
package resto.iikonet.survey;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import resto.RestoException;
import resto.customer.PersonalDataConsentStatus;

public class PersonalDataConsentStatusSerializer implements JsonSerializer<PersonalDataConsentStatus>,
        JsonDeserializer<PersonalDataConsentStatus> {

    @Override
    public PersonalDataConsentStatus deserialize(final JsonElement json, final Type typeOfT,
                                                 final JsonDeserializationContext context) throws JsonParseException {
        // Each check reads the element again with getAsInt; a value such as 5 fails all three
        // tests and reaches the JsonParseException below.
        if (json.getAsInt() == 0) {
            return PersonalDataConsentStatus.UNKNOWN;
        }

        if (json.getAsInt() == 1) {
            return PersonalDataConsentStatus.GIVEN;
        }

        if (json.getAsInt() == 2) {
            return PersonalDataConsentStatus.REVOKED;
        }

        throw new JsonParseException("Could not deserialize gender " + json.getAsInt());
    }

    @Override
    public JsonElement serialize(final PersonalDataConsentStatus src, final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        if (src == PersonalDataConsentStatus.UNKNOWN) {
            return new JsonPrimitive(0);
        } else if (src == PersonalDataConsentStatus.GIVEN) {
            return new JsonPrimitive(1);
        } else if (src == PersonalDataConsentStatus.REVOKED) {
            return new JsonPrimitive(2);
        } else {
            // Reached only by an enum constant other than the three mapped ones, and raised as a
            // RestoException rather than a Gson exception.
            throw RestoException.format("Could not serialize status %s", src.name());
        }
    }
}
