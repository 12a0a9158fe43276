/*
 * Replaces log4j's logger repository so that loggers are requested through a custom factory.
 * Constructing the initializer installs a Hierarchy subclass with a DEBUG root logger, whose
 * single-argument getLogger passes a new RestoLoggerLog4jFactory on each call.
 */
package resto.utils.log4j;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.DefaultRepositorySelector;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.RootLogger;

@SuppressWarnings("unused")
public class RestoLoggerInitializer {

  // Installs a repository that creates loggers through RestoLoggerLog4jFactory
  public RestoLoggerInitializer() {
    final Hierarchy restoLoggerRepository = new RestoLoggerRepository(new RootLogger(Level.DEBUG));
    // Passing null installs the selector with no guard object.
    LogManager.setRepositorySelector(new DefaultRepositorySelector(restoLoggerRepository), null);
  }

  public static class RestoLoggerRepository extends Hierarchy {
    public RestoLoggerRepository(Logger root) {
      super(root);
    }

    public Logger getLogger(String newLoggerName) {
      return super.getLogger(newLoggerName, new RestoLoggerLog4jFactory());
    }
  }

  public static class RestoLoggerLog4jFactory implements LoggerFactory {
    public Logger makeNewLoggerInstance(String newLoggerName) {
      return null;
    }
  }
}
