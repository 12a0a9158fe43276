/*
 * Holds one shared RestoLogger, created once when the class loads.
 */
package resto.utils.log4j;

public class ActivityLogger {
    public static final RestoLogger LOG = RestoLogger.getLogger();
}
