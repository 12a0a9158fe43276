package resto.core;

import java.util.Properties;

/**
 * Минимальный набор методов для работы с окружением
 * и системными свойствами.
 */
public interface BaseSystemEnvironment {
    /**
     * Access to system properties and the server home directory.
     */
    Properties getProperties();
    String getProperty(String key);
    boolean isPropertySet(String key);
    String getRestoServerHome();
}
