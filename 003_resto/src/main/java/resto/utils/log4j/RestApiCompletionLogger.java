/*
 * Holds one shared RestoLogger, created once when the class initializes.
 */
package resto.utils.log4j;

public class RestApiCompletionLogger {
    public static final RestoLogger LOG = RestoLogger.getLogger();
}
