package resto;

/**
 * Gets called once when the server shuts down, to stop the listener's own threads, timers and
 * connections. Registered through RuntimeManager.addShutdownListener.
 */
public interface ShutdownListener {

    /**
     * Called at shutdown. Implementations stop only the threads, timers and connections they own.
     */
    void onShutdown();
}
