/*
 * Counts repeats of log messages, keyed first by format string and then by a key, and reports on
 * close how many went past a fixed quantity. Each call to incrementAndGetCount returns the running
 * count, which can be compared with getQuantityOfMessagesToLog. close walks every counter and
 * reports through the logger stored for each format string.
 */
package resto.utils.log4j;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.jcip.annotations.GuardedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnstableApiUsage")
public class RepeatingLogger
    implements AutoCloseable {

  private final static int DEFAULT_QUANTITY_OF_MESSAGES_TO_LOG = 3;

  /**
   * Both maps are touched only inside methods synchronized on this, so the plain inner per-key
   * maps share that lock. Insertion order makes close report in first-seen order.
   */
  @GuardedBy("this")
  @NotNull
  private final Map<String, Counter> countersByFormatString = Collections.synchronizedMap(new LinkedHashMap<>());
  private final int quantityOfMessagesToLog;
  // A key associated with this particular logger.
  @Nullable
  private final Object defaultKey;

  public RepeatingLogger() {
    this(DEFAULT_QUANTITY_OF_MESSAGES_TO_LOG, null);
  }

  public RepeatingLogger(int quantityOfMessagesToLog) {
    this(quantityOfMessagesToLog, null);
  }

  public RepeatingLogger(@Nullable Object defaultKey) {
    this(DEFAULT_QUANTITY_OF_MESSAGES_TO_LOG, defaultKey);
  }

  public RepeatingLogger(int quantityOfMessagesToLog, @Nullable Object defaultKey) {
    this.quantityOfMessagesToLog = quantityOfMessagesToLog;
    this.defaultKey = defaultKey;
  }

  /**
   * Increments the counter for the supplied message format string and key and returns it.
   * <p>
   * The supplied key distinguishes repeats of the same message format string.
   *
   * @return the count for the key with a particular message format string.
   */
  synchronized int incrementAndGetCount(@NotNull RestoLoggerForLevel logger, @NotNull String formatString, @Nullable Object key) {
    // The logger is captured only when a format string is first seen; later calls with another
    // logger for it still report through the first one.
    final Counter counter = countersByFormatString.computeIfAbsent(formatString, _formatString -> new Counter(logger));

    //noinspection ConstantConditions
    return counter.countersByKey.merge(key, 1, Math::addExact);
  }

  int getQuantityOfMessagesToLog() {
    return quantityOfMessagesToLog;
  }

  @Nullable
  Object getDefaultKey() {
    return defaultKey;
  }

  @Override
  public synchronized void close() {
    for (Map.Entry<String, Counter> outerEntry : countersByFormatString.entrySet()) {
      final Counter counter = outerEntry.getValue();
      final String formatString = outerEntry.getKey();
      for (Map.Entry<Object, Integer> entry : counter.countersByKey.entrySet()) {
        // Example: with quantity 3 and a key counted 5 times, this reports Skipped: 2; counts of 3
        // or less print nothing.
        if (entry.getValue() > quantityOfMessagesToLog) {
          counter.logger.format("Not logged repeated messages. Skipped: %4d, message: '%s', key: '%s'",
              entry.getValue() - quantityOfMessagesToLog,
              formatString,
              entry.getKey());
        }
      }
    }
  }

  public interface KeySupplier extends Supplier<Object> {
  }

  private static class Counter {

    @NotNull
    private final Map<Object, Integer> countersByKey;
    @NotNull
    private final RestoLoggerForLevel logger;

    private Counter(@NotNull RestoLoggerForLevel logger) {
      countersByKey = new LinkedHashMap<>();
      this.logger = logger;
    }
  }
}
