package resto;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Settings of a {@link TestServer} (names as in default.resto.properties). The server reads them
 * as the start reads its settings (RestoEnvironment: the bundled defaults, config files, -D system
 * properties), with these given over all of them.
 */
public final class TestProperties {

    /**
     * Package-private so the test server can read the settings.
     */
    final Map<String, String> settings;

    private TestProperties(Map<String, String> settings) {
        this.settings = Collections.unmodifiableMap(settings);
    }

    /**
     * @param settings names and values of settings, in pairs
     */
    public static TestProperties of(String... settings) {
        Map<String, String> values = new LinkedHashMap<>();
        // Names and values alternate; an odd count throws on the last name. A repeated name keeps
        // its first position and takes the last value.
        for (int i = 0; i < settings.length; i += 2) {
            values.put(settings[i], settings[i + 1]);
        }
        return new TestProperties(values);
    }
}
