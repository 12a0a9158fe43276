package resto.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jetbrains.annotations.NotNull;

/**
 * The Jackson mapper with which the JSON of the API is read.
 */
public final class JacksonContextResolver {

    /**
     * No instances; the class only offers the factory method.
     */
    private JacksonContextResolver() {
    }

    /**
     * @param failOnUnknownProperties whether a property that the class lacks fails the reading
     */
    @NotNull
    public static ObjectMapper createMapper(boolean failOnUnknownProperties) {
        // With false, JSON fields the target class lacks are skipped instead of failing the read.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, failOnUnknownProperties);
    }
}
