/*
 * Wraps a log4j Logger and forwards each level method to Logger.log with this class's name as the
 * caller class name. log4j uses that name to find the real call site, so location info in the
 * output points past the wrapper. Level checks delegate straight to the wrapped logger. Subclasses
 * supply the logger through the protected constructor and may call the protected log with their
 * own caller name.
 */
package resto.utils.log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class LoggerWrapper {
    /**
     * Passed as callerFQCN on each public call; log4j takes the first stack frame past this class
     * as the place the message came from.
     */
    private static final String FQCN = LoggerWrapper.class.getName();

    @NotNull
    private final Logger log;

    protected LoggerWrapper(@NotNull Logger log) {
        this.log = log;
    }

    @NotNull
    public Logger getWrappedLogger() {
        return log;
    }

    /**
     * Lets a subclass pass its own class name, so that when it wraps these calls in further
     * methods, the reported location is its caller rather than the subclass itself.
     */
    protected void log(@NotNull String callerFQCN, @NotNull Priority level, @Nullable Object message, @Nullable Throwable t) {
        log.log(callerFQCN, level, message, t);
    }

    /**
     * The priority is forwarded unchanged; a null t logs the message without a stack trace.
     */
    public void log(Priority priority, Object message, Throwable t) {
        log.log(FQCN, priority, message, t);
    }

    public void log(Priority priority, Object message) {
        log.log(FQCN, priority, message, null);
    }

    public boolean isEnabledFor(Priority level) {
        return log.isEnabledFor(level);
    }

    public void trace(Object message, Throwable t) {
        log.log(FQCN, Level.TRACE, message, t);
    }

    public void trace(Object message) {
        log.log(FQCN, Level.TRACE, message, null);
    }

    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    public void debug(Object message, Throwable t) {
        log.log(FQCN, Level.DEBUG, message, t);
    }

    /**
     * Each level has an Object and a String overload without a Throwable. A String argument binds
     * to the String overload at compile time, and both log the same way.
     */
    @Deprecated
    public void debug(Object message) {
        log.log(FQCN, Level.DEBUG, message, null);
    }

    public void debug(String message) {
        log.log(FQCN, Level.DEBUG, message, null);
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void info(Object message, Throwable t) {
        log.log(FQCN, Level.INFO, message, t);
    }

    @Deprecated
    public void info(Object message) {
        log.log(FQCN, Level.INFO, message, null);
    }

    public void info(String message) {
        log.log(FQCN, Level.INFO, message, null);
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public void warn(Object message, Throwable t) {
        log.log(FQCN, Level.WARN, message, t);
    }

    @Deprecated
    public void warn(Object message) {
        log.log(FQCN, Level.WARN, message, null);
    }

    public void warn(String message) {
        log.log(FQCN, Level.WARN, message, null);
    }

    public void error(Object message, Throwable t) {
        log.log(FQCN, Level.ERROR, message, t);
    }

    @Deprecated
    public void error(Object message) {
        log.log(FQCN, Level.ERROR, message, null);
    }

    public void error(String message) {
        log.log(FQCN, Level.ERROR, message, null);
    }

    public void fatal(Object message, Throwable t) {
        log.log(FQCN, Level.FATAL, message, t);
    }

    @Deprecated
    public void fatal(Object message) {
        log.log(FQCN, Level.FATAL, message, null);
    }

    public void fatal(String message) {
        log.log(FQCN, Level.FATAL, message, null);
    }
}
