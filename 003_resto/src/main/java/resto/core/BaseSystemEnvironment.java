/*
 * Read-only view of configuration properties and the Resto server home location.
 */
package resto.core;

import java.util.Properties;

public interface BaseSystemEnvironment {

    Properties getProperties();

    String getProperty(String propertyName);

    boolean isPropertySet(String propertyName);

    String getRestoServerHome();

}
