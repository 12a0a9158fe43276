/*
 * Log4j pattern converter that swaps long thread names for short ones. Each name goes through one
 * static MappedTokensCache shared by all instances. Its compute function is convertThreadName,
 * which tries the REPLACEMENTS table in order and keeps the first result that differs from the
 * input. The two callbacks given to the cache only log at debug level, one worded for a new
 * mapping and one for a repeat. getCurrentMappings exposes the cache's mappings.
 */
package resto.utils.log4j.pattern;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.log4j.MappedTokensCache;
import resto.utils.log4j.RestoLogger;

public class ThreadNameShortenedPatternConverter extends PatternConverter {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    /**
     * Order matters because only the first replacement that changes the name applies. Patterns are
     * unanchored and applied with replaceAll, with $1 copying the captured group. For example,
     * "C3P0PooledConnectionPoolManager[p]-HelperThread-#7" becomes "c3p0-helper-007". Only the
     * three BrokerService entries ask for a thread-id suffix.
     */
    private static final PatternReplacement[] REPLACEMENTS = new PatternReplacement[] {
            new PatternReplacement("C3P0PooledConnectionPoolManager\\[.+\\]-HelperThread-#([0-9]{1})", "c3p0-helper-00$1"),
            new PatternReplacement("C3P0PooledConnectionPoolManager\\[.+\\]-HelperThread-#([0-9]{2})", "c3p0-helper-0$1"),
            new PatternReplacement("C3P0PooledConnectionPoolManager\\[.+\\]-HelperThread-#([0-9]{3,})", "c3p0-helper-$1"),
            new PatternReplacement("C3P0PooledConnectionPoolManager\\[.+\\]-DeferredStatementDestroyerThread-#([0-9]{1})", "c3p0-destroy-00$1"),
            new PatternReplacement("C3P0PooledConnectionPoolManager\\[.+\\]-DeferredStatementDestroyerThread-#([0-9]{2})", "c3p0-destroy-0$1"),
            new PatternReplacement("C3P0PooledConnectionPoolManager\\[.+\\]-DeferredStatementDestroyerThread-#([0-9]{3,})", "c3p0-destroy-$1"),
            new PatternReplacement("Broker Starting Thread", "AmqBrokerStart"),
            new PatternReplacement("Persistence Adapter Starting Thread", "AmqPersistStart"),
            new PatternReplacement("triggerStartAsyncNetworkBridgeCreation: remoteBroker=(.+), localBroker=.+", "AmqBridgeCreator->$1"),
            new PatternReplacement("ActiveMQ VMTransport:.*", "AmqVmTransport"),
            new PatternReplacement("ActiveMQ InactivityMonitor Worker(.*)", "AmqInactivityMonitor$1"),
            new PatternReplacement("ActiveMQ Transport:(.+)@[0-9]*", "AmqTransport:$1"),
            new PatternReplacement("ActiveMQ BrokerService\\[.+\\] Task-([0-9]{1})", "AmqBrokerTask-00$1", true),
            new PatternReplacement("ActiveMQ BrokerService\\[.+\\] Task-([0-9]{2})", "AmqBrokerTask-0$1", true),
            new PatternReplacement("ActiveMQ BrokerService\\[.+\\] Task-([0-9]{3,})", "AmqBrokerTask-$1", true)
    };

    private static final MappedTokensCache MAPPED_THREAD_NAMES_CACHE = new MappedTokensCache(
            ThreadNameShortenedPatternConverter::convertThreadName,
            (token, shortToken) -> {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Mapping thread name to a shortened one: \"%s\" -> \"%s\"", token, shortToken));
                }
            },
            (token, shortToken) -> {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Already mapped thread name to a shortened one: \"%s\" -> \"%s\"", token, shortToken));
                }
            }
    );

    public ThreadNameShortenedPatternConverter(FormattingInfo fi) {
        super(fi);
    }

    protected String convert(LoggingEvent event) {
        // The shortened name is read from the cache result through getFirstStrict.
        return MAPPED_THREAD_NAMES_CACHE.compute(event.getThreadName()).getFirstStrict();
    }

    @Nullable
    private static String convertThreadName(@Nullable String threadName) {
        // A null name skips the table and comes back as null; a name that no pattern changes is
        // returned unchanged.
        if (threadName != null) {
            for (PatternReplacement replacement : REPLACEMENTS) {
                final String result = replacement.replace(threadName);
                if (!threadName.equals(result)) {
                    return result;
                }
            }
        }
        return threadName;
    }

    @NotNull
    public static Map<String, String> getCurrentMappings() {
        return MAPPED_THREAD_NAMES_CACHE.getCurrentMappings();
    }

    private static class PatternReplacement {
        @NotNull
        private final Pattern pattern;
        @NotNull
        private final String replacement;
        /**
         * When set, a changed name gets "@" plus the id of the thread bearing the original name,
         * so names that shorten alike stay distinct.
         */
        private final boolean appendThreadId;

        PatternReplacement(@NotNull String pattern, @NotNull String replacement) {
            this(pattern, replacement, false);
        }

        PatternReplacement(@NotNull String pattern, @NotNull String replacement, boolean appendThreadId) {
            this.pattern = Pattern.compile(pattern);
            this.replacement = replacement;
            this.appendThreadId = appendThreadId;
        }

        public String replace(@NotNull String source) {
            String result = pattern.matcher(source).replaceAll(replacement);

            //Make all the unknown thread unique using their id
            if (appendThreadId && !source.equals(result)) {
                Long threadId = null;
                final Thread currentThread = Thread.currentThread();
                // Checking the current thread first avoids scanning. Otherwise
                // Thread.getAllStackTraces snapshots all live threads, and the id is used only if
                // exactly one of them has this name; zero or several matches leave no suffix.
                // Example: "ActiveMQ BrokerService[b] Task-3" on thread id 42 becomes
                // "AmqBrokerTask-003@42".
                if (source.equals(currentThread.getName())) {
                    threadId = Thread.currentThread().getId();
                } else {
                    final List<Thread> threadsByName = Thread.getAllStackTraces().keySet().stream()
                            .filter(t -> source.equals(t.getName()))
                            .collect(Collectors.toList());
                    if (threadsByName.size() == 1) {
                        threadId = threadsByName.get(0).getId();
                    }
                }
                if (threadId != null) {
                    result += "@" + threadId;
                }
            }
            return result;
        }
    }
}
