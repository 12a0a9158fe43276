package resto.utils.log4j;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the filtered log: whether it is written at all, and the service methods whose
 * events it leaves out (see {@link FilteredLogFilter}). Nothing is written until
 * {@link #enableLogging()} is called.
 */
public class FilteredLogConfig {

    /**
     * volatile so that enableLogging on one thread is seen by the threads writing the log; nothing
     * turns it off again.
     */
    private volatile boolean loggingEnabled;

    /**
     * A concurrent set lets methods be added while others check; methods are only added, never
     * removed.
     */
    @NotNull
    private final Set<String> filteredMethods = ConcurrentHashMap.newKeySet();

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    public void enableLogging() {
        loggingEnabled = true;
    }

    /**
     * Whether the events of the method are left out of the filtered log.
     */
    public boolean isFiltered(@NotNull String methodName) {
        return filteredMethods.contains(methodName);
    }

    public void addFilteringMethods(@NotNull Collection<String> methodNames) {
        filteredMethods.addAll(methodNames);
    }
}
