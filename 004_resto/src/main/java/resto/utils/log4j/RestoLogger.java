/*
 * Wraps a log4j Logger and exposes one RestoLoggerForLevel per level as public fields, each built
 * around this wrapper. The static getLogger variants name the wrapped logger after the calling
 * class, a given string or a given class, and rethrow runtime failures with that name attached. i,
 * d and t pass the matching level logger to a callback only when that level is enabled, so message
 * building inside the callback is skipped otherwise.
 */
package resto.utils.log4j;

import java.util.Objects;
import java.util.function.Consumer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"Slf4jFormatterInspection", "Log4jFormatterInspection" })
public class RestoLogger
    extends LoggerWrapper {

  @NotNull
  public final RestoLoggerForLevel fatal;
  @NotNull
  public final RestoLoggerForLevel error;
  @NotNull
  public final RestoLoggerForLevel warn;
  @NotNull
  public final RestoLoggerForLevel info;
  @NotNull
  public final RestoLoggerForLevel debug;
  @NotNull
  public final RestoLoggerForLevel trace;

  protected RestoLogger(@NotNull Logger logger) {
    super(logger);
    fatal = new RestoLoggerForLevel(this, Level.FATAL);
    error = new RestoLoggerForLevel(this, Level.ERROR);
    warn = new RestoLoggerForLevel(this, Level.WARN);
    info = new RestoLoggerForLevel(this, Level.INFO);
    debug = new RestoLoggerForLevel(this, Level.DEBUG);
    trace = new RestoLoggerForLevel(this, Level.TRACE);
  }

  @NotNull
  public static RestoLogger getLogger() {
    // A null calling class fails here with a NullPointerException carrying this message, before
    // getName could fail without one.
    final Class<?> invokedByClass = Objects.requireNonNull(
        LoggingUtils.getCallingClass(),
        "Logger.getLogger() failed to locate itself");

    final String name = invokedByClass.getName();
    try {
      return new RestoLogger(Logger.getLogger(name));
    } catch (RuntimeException ex) {
      // The original exception stays as the cause, while the message names the logger that could
      // not be made.
      throw new RuntimeException(String.format("While retrieving logger for %s", name), ex);
    }
  }


  @NotNull
  public static RestoLogger getLogger(@NotNull String name) {
    try {
      return new RestoLogger(Logger.getLogger(name));
    } catch (RuntimeException ex) {
      throw new RuntimeException(String.format("While retrieving logger for %s", name), ex);
    }
  }

  @NotNull
  public static RestoLogger getLogger(@NotNull Class clazz) {
    try {
      return new RestoLogger(Logger.getLogger(clazz.getName()));
    } catch (RuntimeException e) {
      throw new RuntimeException(String.format("While retrieving logger for %s", clazz.getName()), e);
    }
  }

  public void i(@NotNull Consumer<RestoLoggerForLevel> formatClause) {

    if (isInfoEnabled()) {
      formatClause.accept(info);
    }
  }

  public void d(@NotNull Consumer<RestoLoggerForLevel> formatClause) {
    if (isDebugEnabled()) {
      formatClause.accept(debug);
    }
  }

  // As with i and d, formatClause is never invoked while trace is disabled.
  public void t(@NotNull Consumer<RestoLoggerForLevel> formatClause) {
    if (isTraceEnabled()) {
      formatClause.accept(trace);
    }
  }

}
