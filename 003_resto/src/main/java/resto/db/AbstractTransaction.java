/*
 * Collects before-commit and after-commit listeners for a transaction and gives subclasses two
 * multicasters that pass a commit's created, backed-up and deleted sets to each registered
 * listener in registration order. The two paths handle failure differently: before-commit lets a
 * listener's exception reach the caller and skips the listeners after it, while after-commit logs
 * each failure and goes on to the next listener.
 */
package resto.db;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import resto.utils.log4j.RestoLogger;

public abstract class AbstractTransaction
    <T>
implements
    Transaction<T>
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

/* fields */

    private final LinkedHashSet<TransactionCommitListener<T>> beforeCommitListeners;
    private final LinkedHashSet<TransactionCommitListener<T>> afterCommitListeners =
        new LinkedHashSet<TransactionCommitListener<T>>();
    /**
     * Both multicasters read the listener sets when they run, so listeners added after
     * construction are still reached.
     */
    private final TransactionCommitListener<T> beforeCommitMulticaster;
    private final TransactionCommitListener<T> afterCommitMulticaster;

/* constructors */

    protected AbstractTransaction() {
        beforeCommitListeners = new LinkedHashSet<TransactionCommitListener<T>>();
        beforeCommitMulticaster = new BeforeCommitMulticaster();
        afterCommitMulticaster = new AfterCommitMulticaster();
    }

/* public methods */

    @Override
    public void addBeforeCommitListener(final TransactionCommitListener<T> listener) {
        beforeCommitListeners.add(listener);
    }

    public void removeBeforeCommitListener(final TransactionCommitListener<T> listener) {
        beforeCommitListeners.remove(listener);
    }

    @Override
    public void addAfterCommitListener(final TransactionCommitListener<T> listener) {
        afterCommitListeners.add(listener);
    }

    public void removeAfterCommitListener(final TransactionCommitListener<T> listener) {
        afterCommitListeners.remove(listener);
    }

/* protected methods */

    protected TransactionCommitListener<T> getBeforeCommitMulticaster() {
        return beforeCommitMulticaster;
    }

    protected TransactionCommitListener<T> getAfterCommitMulticaster() {
        return afterCommitMulticaster;
    }

    private class AfterCommitMulticaster implements TransactionCommitListener<T> {
        @Override
        public void onCommit(final Set<T> created, final Map<T, ByValue<T>> backup, final Set<T> deleted) {
            for (final TransactionCommitListener<T> listener : afterCommitListeners) {
                try {
                    if (LOG.isTraceEnabled()) {
                        // AbstractTransaction.this is the owning transaction and this is the
                        // multicaster, so the trace line shows both.
                        LOG.trace(String.format("Transaction %s: invoking after commit %s/%s", AbstractTransaction.this, this, listener));
                    }
                    listener.onCommit(created, backup, deleted);
                } catch (final Exception e) {
                    // The catch sits inside the loop, so one failing listener only produces a
                    // warning and the later listeners still run.
                    LOG.warn.format(e, "After commit listener threw an exception");
                }
            }
        }
    }

    private class BeforeCommitMulticaster implements TransactionCommitListener<T> {
        @Override
        public void onCommit(final Set<T> created, final Map<T, ByValue<T>> backup, final Set<T> deleted) {
            for (final TransactionCommitListener<T> listener : beforeCommitListeners) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("Transaction %s: invoking before commit %s/%s", AbstractTransaction.this, this, listener));
                }
                // There is no catch here, so an exception ends the loop at this listener and
                // propagates out of onCommit.
                listener.onCommit(created, backup, deleted);
            }
        }
    }
}
