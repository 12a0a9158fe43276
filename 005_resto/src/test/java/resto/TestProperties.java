package resto;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

import resto.core.BaseSystemEnvironment;

/**
 * The server's settings bean as the server makes it: the bundled defaults
 * (default.resto.properties), with the given settings over them.
 */
public final class TestProperties {

    private TestProperties() {
    }

    /**
     * @param settings names and values of settings, in pairs
     */
    public static RestoProperties of(String... settings) {
        Properties properties = new Properties();
        try (InputStream in = TestProperties.class.getClassLoader().getResourceAsStream("default.resto.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // As the server does, a -Dname=value setting (such as another test database) overrides the bundled one
        for (String name : properties.stringPropertyNames()) {
            properties.setProperty(name, System.getProperty(name, properties.getProperty(name)));
        }
        for (int i = 0; i < settings.length; i += 2) {
            properties.setProperty(settings[i], settings[i + 1]);
        }
        return new RestoProperties(new BaseSystemEnvironment() {
            @Override
            public Properties getProperties() {
                return properties;
            }

            @Override
            public String getProperty(String propertyName) {
                return properties.getProperty(propertyName);
            }

            @Override
            public boolean isPropertySet(String propertyName) {
                return properties.containsKey(propertyName);
            }

            @Override
            public String getRestoServerHome() {
                return null;
            }
        });
    }
}
