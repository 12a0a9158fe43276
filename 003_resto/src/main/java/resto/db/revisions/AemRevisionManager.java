/*
 * Issues increasing revision numbers from memory, records each issued number with its issue time
 * until it is committed or invalidated, and tracks the highest committed revision. All mutable
 * state is shared under one read-write lock: issuing, committing, invalidating and reset take the
 * write lock, and queries take the read lock. With a DAO, initialize loads the global revision
 * through a Hibernate session and resets the counters from it. Pending keys are inserted in
 * ascending order, so the map's first and last keys are the minimum and maximum pending revisions.
 */
package resto.db.revisions;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoContexts;
import resto.core.ServiceContext;
import resto.db.hibernate.HibernateSession;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

@ServiceContext({ RestoContexts.AEM, RestoContexts.NOT_AEM })
@ThreadSafe
public class AemRevisionManager implements RevisionManager {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    // Starts at 0, so until reset or initialize runs, the first issued revision is 0.
    private volatile int nextRevision = 0;

    @GuardedBy("lock")
    private volatile int maxCommittedRevision;

    // The linked map keeps insertion order, which the min and max queries rely on; each value is
    // the time the revision was issued.
    private final Map<Integer, LocalDateTime> uncommittedRevisions = Maps.newLinkedHashMap();

    private final RevisionDao revisionDao;

    @SuppressWarnings("unused")
    public AemRevisionManager() {
        // With no DAO, initialize throws, but the other methods still work from the in-memory
        // counters.
        revisionDao = null;
    }

    public AemRevisionManager(@NotNull RevisionDao revisionDao) {
        this.revisionDao = revisionDao;
    }

    @Override
    public int getMaxCommittedRevision() {
        lock.readLock().lock();
        try {
            return maxCommittedRevision;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns new revision and keeps track of it
     */
    @Override
    public int getNewRevision() {
        lock.writeLock().lock();
        try {
            // Post-increment hands out the current value and advances the counter, so concurrent
            // writers never get the same number.
            final int newRevision = nextRevision++;
            uncommittedRevisions.put(newRevision, LocalDateTime.now());
            return newRevision;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * After transaction with this revision commited returns new max reviosnin cache
     */
    @Override
    public int revisionIsCommitted(int revision) {
        lock.writeLock().lock();
        try {
            // The maximum only rises: with a maximum of 5, committing 3 leaves it at 5 and just
            // drops 3 from the pending set.
            if (maxCommittedRevision < revision) {
                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("Updating maxCommittedRevision from %d to %d", maxCommittedRevision, revision));
                }
                maxCommittedRevision = revision;
                // Keeps future revisions above any committed one: committing 10 while the next
                // revision is 8 moves it to 11.
                if (nextRevision <= maxCommittedRevision) {
                    nextRevision = maxCommittedRevision + 1;
                }
            }
            // The revision is removed from the pending set whether or not it raised the maximum.
            removeUncommittedRevision(revision);
            return maxCommittedRevision;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public boolean invalidateRevision(int revision) {
        lock.writeLock().lock();
        try {
            return removeUncommittedRevision(revision);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private boolean removeUncommittedRevision(int revision) {
        final boolean removed = (uncommittedRevisions.remove(revision) != null);
        // An unknown revision is only logged at debug level, and the caller gets false.
        if (!removed && LOG.isDebugEnabled()) {
            LOG.debug(String.format("Revision %d was not found in uncommittedRevisions set while being invalidated", revision));
        }
        return removed;
    }

    @Override
    public int getMinUncommittedRevision() {
        lock.readLock().lock();
        try {
            // Calling getMaxCommittedRevision here re-acquires the read lock, which a reentrant
            // lock allows. With nothing pending, the result is one past the maximum: a maximum of
            // 7 gives 8.
            return uncommittedRevisions.isEmpty() ? getMaxCommittedRevision() + 1 : uncommittedRevisions.keySet().iterator().next();
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public int getMaxUncommittedRevision() {
        lock.readLock().lock();
        try {
            return uncommittedRevisions.isEmpty() ? getMaxCommittedRevision() + 1 : Iterables.getLast(uncommittedRevisions.keySet());
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public Set<Integer> getUncommittedRevisions() {
        lock.readLock().lock();
        try {
            // A copied snapshot, so callers can iterate it after the lock is released.
            return ImmutableSet.copyOf(uncommittedRevisions.keySet());
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void reset(int initialMaxCommittedRevision) {
        lock.writeLock().lock();
        try {
            LOG.info(String.format("Updating maxCommitedRevision from %d to %d", maxCommittedRevision, initialMaxCommittedRevision));
            maxCommittedRevision = initialMaxCommittedRevision;
            // Pending revisions are dropped and numbering restarts right after the new maximum.
            nextRevision = maxCommittedRevision + 1;
            uncommittedRevisions.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Must be used in non-transacted context!
     */
    @UsesDB
    @Override
    public void initialize() {
        if (revisionDao == null) {
            throw new IllegalStateException("Revision manager unable to initialize without revision DAO. This state allowed for testing only");
        }
        lock.readLock().lock();
        try {
            // A nonzero maximum means a reset has already happened, so initialization is refused.
            if (maxCommittedRevision != 0) {
                throw new IllegalStateException(String.format("Revision manager unable to initialize: maxCommitedRevision already set to %d", maxCommittedRevision));
            }
        } finally {
            lock.readLock().unlock();
        }
        // Runs the DAO read inside a Hibernate session, so this must not be called from within a
        // transaction.
        int globalRevision = HibernateSession.exec(revisionDao::getGlobalRevision);
        reset(globalRevision);
    }
}
