package resto.db.revisions;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.transaction.Status;
import javax.transaction.Synchronization;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

import org.hibernate.type.Type;

import resto.db.AbstractObjectEventListener;
import resto.db.CachedEntity;
import resto.db.DbEntityManager;
import resto.db.Entity;
import resto.db.SyncEntityToDbListener;
import resto.db.TransactionLocal;
import resto.db.hibernate.RevisionUpdateInterceptor;
import resto.replication.Replicatable;
import resto.utils.log4j.RestoLogger;

/**
 * Помогает присваивать и хранить текущие номера изменений.
 *
 * Главная задача - присвоение номеров изменений для объектов, которые могут быть реплицированы.
 */
@ThreadSafe
public class DbRevisionManager implements RevisionManager {
    /**
     * All revision counters below are guarded by rwl; r and w are its read and write halves.
     */
    private final static RestoLogger LOG = RestoLogger.getLogger();
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock r = rwl.readLock();
    private final Lock w = rwl.writeLock();

    /**
     * Текущий номер изменения.
     */
    @GuardedBy("rwl")
    private int currentRevision = 0;

    /**
     * Ведем учет незакоммиченных изменений. Это нужно для того, чтобы гарантировать,
     * что нигде не останется дыр в счетчике изменений.
     */
    @GuardedBy("rwl")
    private final NavigableSet<Integer> uncommitedRevisions = Sets.newTreeSet();

    /**
     * Номер изменения текущей транзакции: внутри одной транзакции возвращается одно и то же значение.
     */
    private final TransactionLocal<Integer> txLocalRevision;

    /**
     * Максимальный номер ревизии, зарезервированный в БД (global revision).
     */
    @GuardedBy("rwl")
    private int lastFlushedToDbRevision = 0;

    /**
     * Each write of the global revision to the database reserves this many numbers ahead, so most
     * transactions need no database update.
     */
    private static final int REVISIONS_TO_RESERVE_IN_ADVANCE_IN_DB = 1000;

    private final RevisionDao revisionDao;
    private final DbEntityManager em;

    private boolean initialized = false;
    /**
     * Static, so initialization of every instance is serialized through one monitor.
     */
    private static final Object INIT_LOCK = new Object();

    public DbRevisionManager(DbEntityManager em, RevisionDao revisionDao) {
        this.em = em;
        this.txLocalRevision = em.newTransactionLocal("DbRevisionManager.txLocalRevision");
        this.revisionDao = revisionDao;
    }

    /**
     * Must be used in non-transacted context!
     */
    @Override
    public void initialize() {
        synchronized(INIT_LOCK) {
            // A second call returns without registering the listener again.
            if (initialized) return;
            // Starts counting from the global revision stored in the database.
            final int initialRevision = em.callTransacted(revisionDao::getGlobalRevision);
            reset(initialRevision);
            final EntityManagerListner listener = new EntityManagerListner();
            em.addTxProgressListener(listener);
            em.addDbListener(listener);
            // listener for changing revision
            em.addListener(CachedEntity.class, listener);
            initialized = true;
        }
        LOG.info(String.format("Initialized and subcribed %s to %s", getClass().getName(), em));
    }

    /**
     * @param initialRevision last good adjusted revision
     */
    @Override
    public void reset(int initialRevision) {
        w.lock();
        try {
            lastFlushedToDbRevision = initialRevision;
            currentRevision = initialRevision;
        } finally {
            w.unlock();
            LOG.info(String.format("Initilized current revision with %s value", initialRevision));
        }
    }

    /**
     * @return revision just below the minimal uncommitted one, or the current revision if there are no uncommitted revisions
     */
    @Override
    public int getMaxCommittedRevision() {
        r.lock();
        int maxCommitedRevision;
        try {
            // With open revisions, the answer is one below the smallest, e.g. open {12, 15} gives
            // 11; otherwise the current revision.
            maxCommitedRevision = uncommitedRevisions.isEmpty()
                    ? currentRevision
                    : uncommitedRevisions.first() - 1;
        } finally {
            r.unlock();
        }
        return maxCommitedRevision;
    }

    /**
     * Получить номер для следующего изменения.
     * @return номер для следующего изменения
     */
    @Override
    public int getNewRevision() {
        w.lock();
        try {
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("incrementing current revision counter from %s to %s", currentRevision, currentRevision + 1));
            }
            // Pre-increment, so the first revision after reset(n) is n + 1.
            currentRevision++;
            uncommitedRevisions.add(currentRevision);
            return currentRevision;
        } finally {
            w.unlock();
        }
    }

    /**
     * Метод обеспечивает обновление номера последнего послетаранзакционного изменения
     *
     * @param revision number of recently created changes
     * @return last successful revision (flushed to db)
     */
    @Override
    public int revisionIsCommitted(int revision) {
        w.lock();
        try {
            uncommitedRevisions.remove(revision);
            // Returns the reserved database maximum, which can exceed any revision issued so far.
            return lastFlushedToDbRevision;
        } finally {
            w.unlock();
        }
    }

    /**
     * @param revision number of recently created changes
     * @return true if the revision was removed from uncommitted revisions, false if there was no such revision
     */
    @Override
    public boolean invalidateRevision(int revision) {
        w.lock();
        try {
            return uncommitedRevisions.remove(revision);
        } finally {
            w.unlock();
        }
    }

    @Override
    public int getMinUncommittedRevision() {
        r.lock();
        try {
            // Throws NoSuchElementException when no revision is open, unlike the empty-set answer
            // in getMaxCommittedRevision.
            return uncommitedRevisions.first();
        } finally {
            r.unlock();
        }
    }

    @Override
    public int getMaxUncommittedRevision() {
        r.lock();
        try {
            return uncommitedRevisions.last();
        } finally {
            r.unlock();
        }
    }

    @Override
    public Set<Integer> getUncommittedRevisions() {
        r.lock();
        try {
            return ImmutableSet.copyOf(uncommitedRevisions);
        } finally {
            r.unlock();
        }
    }

    /**
     * One revision per transaction: the first call allocates it, and later calls in the same
     * transaction return it.
     */
    public int getTxRevision() {
        Integer txRevision = txLocalRevision.get();
        if (txRevision == null) {
            txRevision = getNewRevision();
            txLocalRevision.set(txRevision);
        }
        return txRevision;
    }

    /**
     * True once any change in this transaction has asked for a revision.
     */
    private boolean wasChangesInTx() {
        return txLocalRevision.get() != null;
    }

    public int getMaxCleanedRevision() {
        final int revision = revisionDao.getMaxCleanedRevision();
        if (LOG.isTraceEnabled()) LOG.trace(String.format("returning %s max cleaned revision", revision));
        return revisionDao.getMaxCleanedRevision();
    }

    /**
     * Слушатель, назначающий номера изменений изменяемым объектам и резервирующий номера изменений в БД.
     */
    private class EntityManagerListner extends AbstractObjectEventListener<CachedEntity>
            implements SyncEntityToDbListener, Synchronization {

        @Override
        public void onCreated(CachedEntity entity) {
            changeRevision(entity);
        }

        @Override
        public void onUpdated(CachedEntity entity) {
            changeRevision(entity);
        }

        private void changeRevision(CachedEntity entity) {
            entity.setRevision(getTxRevision());
            if (LOG.isTraceEnabled()) {
                LOG.trace(String.format("changed revision of %s to %s", Entity.defaultToString(entity), getTxRevision()));
            }
        }

        @Override
        public boolean onSave(Object object, Serializable serializable, Object[] state, String[] propertyNames, Type[] types) {
            return changeRevision(object, state, propertyNames);
        }

        @Override
        public boolean onFlushDirty(Object object, Serializable serializable, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
            return changeRevision(object, currentState, propertyNames);
        }

        private boolean changeRevision(Object object, Object[] currentState, String[] propertyNames) {
            int revision = getTxRevision();
            // Only Replicatable objects get their revision state rewritten before Hibernate writes
            // them.
            if (object instanceof Replicatable) {
                return RevisionUpdateInterceptor.updateRevision(object, currentState, propertyNames, revision);
            }
            return false;
        }

        /**
         * Вызывается в ходе удаления объекта; номер изменения не меняется.
         */
        @Override
        public void onDelete(Object object, Serializable serializable, Object[] objects, String[] strings, Type[] types) {
        }

        @Override
        public void beforeCompletion() {
            // ничего не делаем, когда в транзакции не было изменений
            if (!wasChangesInTx()) return;

            // Called while the transaction is still open, so the reservation is committed together
            // with the changes.
            int txRevision = getTxRevision();
            // We can use r for check because update global revision still in same transaction while
            // readlock exists
            r.lock();
            try {
                // The database is updated only when this transaction passes the reserved range,
                // e.g. with 1000 reserved and txRevision 1001 it stores 2001.
                if (txRevision > lastFlushedToDbRevision) {
                    // reserve revisions in advance in db
                    revisionDao.updateGlobalRevision(txRevision + REVISIONS_TO_RESERVE_IN_ADVANCE_IN_DB);
                }
            } finally {
                r.unlock();
            }
        }

        @Override
        public void afterCompletion(int status) {
            // ничего не делаем, когда в транзакции не было изменений
            if (!wasChangesInTx()) return;

            int txRevision = getTxRevision();
            w.lock();
            try {
                // The in-memory reserve moves only after a commit, matching the value written in
                // beforeCompletion; on rollback the old reserve stays.
                if (status == Status.STATUS_COMMITTED && txRevision > lastFlushedToDbRevision) {
                    lastFlushedToDbRevision = txRevision + REVISIONS_TO_RESERVE_IN_ADVANCE_IN_DB;
                }
                // The write lock is reentrant, so this nested call does not block; rolled-back
                // revisions leave the open set too.
                revisionIsCommitted(getTxRevision());
            } finally {
                w.unlock();
            }
            // Cleared so the next transaction on this context gets a fresh revision.
            txLocalRevision.remove();
        }
    }
}
