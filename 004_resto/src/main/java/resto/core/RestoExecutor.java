package resto.core;

import java.util.concurrent.Callable;

/**
 * The service is used to execute some action in context.
 *
 * By default both AEM and CLI has such contexts.
 * {@link #execLater(Runnable)} let to postpone the execution to some moment,
 * otherwise, action will be executed at the moment of calling {@link #execNow(Runnable)}.
 *
 * {@link #execUnsafe(Runnable)} method allows executing without context, just directly from the calling thread,
 * but only for read-only methods in threadsafe/olock-safe classes regardless of AEM or CLI context.
 *
 */
public interface RestoExecutor {
    /**
     * Schedule execution of specified code.<br/>
     * If current thread is not in context execution context, schedules execution.
     * If current thread is in execution context, behavior is the same as {@link #execNow}.
     *
     * @param code a runnable to execute
     */
    void execLater(Runnable code);

    /**
     * Same as execLater(Runnable), with an explicit log flag.
     */
    void execLater(Runnable code, boolean log);

    /**
     * Schedule execution of specified code and returns immediately.<br/>
     * If current thread is in execution context, it's executed instantly.
     *
     * @param code a callable to be executed instantly
     *
     * @throws java.lang.IllegalStateException if used in not-execution context.
     * RestoExecutor should not be used in servlets and any other
     * classes running in Tomcat context;
     * @return callable's result
     */
    <T> T execNow(Callable<T> code);

    <T> T execNow(Callable<T> code, boolean log);
    /**
     * Schedule execution of specified code and returns immediately.<br/>
     * If current thread is in execution context, it's executed instantly.
     *
     * @param code a runnable to be executed instantly
     */
    void execNow(Runnable code);

    /**
     * Same as execNow(Runnable), with an explicit log flag.
     */
    void execNow(Runnable code, boolean log);

    /**
     * Reports whether the current thread already runs inside the execution context.
     */
    boolean isInsideContext();

    /**
     * Throws IllegalStateException when the current thread is outside the execution context.
     */
    void assertInsideContext() throws IllegalStateException;

    /**
     * Throws IllegalStateException when the current thread is already inside the execution
     * context.
     */
    void assertNotInsideContext() throws IllegalStateException;

    /**
     * Executes callback from current <b>and only</b> current thread.
     * Use only for read-only methods in threadsafe classes, even if execution context is present.
     *
     * @param code callback to execute
     * @return return value from callback
     */
    <T> T execUnsafe(Callable<T> code);

    /**
     * Runnable form of execUnsafe, with the same read-only, current-thread restriction.
     */
    void execUnsafe(Runnable code);

    void shutdown();
}
