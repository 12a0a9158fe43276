package resto.back.store.recompute;

/**
 * A store session that spans several calls of the current thread: the store updates from
 * {@link #beginUpdate} to {@link #endUpdate} (or {@link #close}) belong to one session.
 */
public class StoreSessionAccessor implements AutoCloseable {

    /**
     * One flag per thread; each thread starts with false.
     */
    private static final ThreadLocal<Boolean> OPENED = ThreadLocal.withInitial(() -> false);

    /** Whether the current thread has a store session open. */
    public boolean isOpened() {
        return OPENED.get();
    }

    /** Opens the store session of the current thread. */
    public void beginUpdate() {
        OPENED.set(true);
    }

    /** Ends the store session of the current thread. */
    public void endUpdate() {
        // Sessions do not nest: one call ends the session even after several beginUpdate calls.
        // remove drops the entry, so isOpened falls back to false.
        OPENED.remove();
    }

    @Override
    public void close() {
        endUpdate();
    }
}
