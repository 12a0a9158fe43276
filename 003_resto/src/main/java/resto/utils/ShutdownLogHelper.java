/*
 * Writes one timestamped log-style line to standard output, giving the thread name, the caller's
 * file and line, and the message.
 */
package resto.utils;

import java.util.Date;

import resto.utils.io.StringPrintWriter;
import resto.utils.reflect.ReflectionUtil;

/**
 * It doesn't use log4j - intended to be used while shutting down app
 */
public class ShutdownLogHelper {
  public static void logShutdown(final String message) {
    String callerStr = "(Unknown source)";
    // When no caller frame is found, the unknown-source marker stays in place.
    final StackTraceElement element = ReflectionUtil.getCallerStackElement();
    if (element != null) {
      callerStr = StringPrintWriter.sprintf("(%s:%s)", element.getFileName(), element.getLineNumber());
    }
    System.out.printf("[%s]  INFO [%s] %s - %s\n", DateUtils.TIMESTAMP_FORMAT.format(new Date()), Thread.currentThread().getName(), callerStr, message);
  }
}
