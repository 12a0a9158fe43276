/*
 * Gives every Replicatable entity saved or flushed in one transaction the same revision number and
 * clears its lastModifyNode, then reports that revision to RevisionManager as committed or
 * invalid. It also gathers CachedEntity objects created, updated and deleted, passing them to
 * EntityStatisticCollectorService only after a commit. State lives in revision, revisionHandled
 * and the three sets, and close() resets all of them so the interceptor can serve another
 * transaction.
 */
package resto.db.hibernate;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Transaction;
import org.hibernate.type.Type;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntitiesDatabaseSynchronizer;
import resto.db.EntityStatisticCollectorService;
import resto.db.revisions.RevisionManager;
import resto.replication.Replicatable;
import resto.utils.log4j.RestoLogger;

/**
 * Ревизии применяются только для Replicated сущностей (См. {@link resto.replication.Replicatable}). Для них происходит
 * следующая последовательность изменений:
 *
 * <ul>
 * <li>
 *      При создании или модификации сущности происходит вызов соответственно {@link #onSave} или
 *      {@link #onFlushDirty}, где в состоянии сущности выставляется новая ревизия и сбрасывается
 *      lastModifyNode.
 * </li>
 * <li>
 *      После flush или коммита транзакции ревизия отмечается как закоммиченная
 *      ({@link RevisionManager#revisionIsCommitted(int)}).
 * </li>
 * <li>
 *      Если транзакция не закоммичена или закрыта без обработки ревизии, ревизия аннулируется
 *      ({@link RevisionManager#invalidateRevision(int)}).
 * </li>
 * </ul>
 *
 */
public class RevisionUpdateInterceptor extends DirtyCheckInterceptor implements AutoCloseable {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Stays -1 until getRevision() asks RevisionManager for a number; close() puts it back to -1.
     */
    private int revision =-1;
    /**
     * Set once the revision has been committed or invalidated, so close() does not invalidate it
     * again.
     */
    private boolean revisionHandled = false;
    /**
     * Sets, so an entity flushed dirty several times is recorded once, by its equals and hashCode.
     */
    private final Set<CachedEntity> entitiesToCreate = new HashSet<CachedEntity>();
    private final Set<CachedEntity> entitiesToUpdate = new HashSet<CachedEntity>();
    private final Set<CachedEntity> entitiesToDelete = new HashSet<CachedEntity>();

    public RevisionUpdateInterceptor() {
        super(true, null);
    }

    @Override
    public void afterTransactionCompletion(Transaction tx) {
        super.afterTransactionCompletion(tx);
        // On commit the revision is marked committed, which may repeat a call already made from
        // postFlush.
        if(tx.wasCommitted()) {
            flushRevision();
            RestoServiceLocator.
                    get(EntityStatisticCollectorService.class).
                    collectStatistic(entitiesToCreate, entitiesToUpdate, entitiesToDelete);
        } else if (revision >0) {
            // On rollback with a revision taken, it is invalidated here and marked handled,
            // leaving close() nothing to do for it.
            revisionHandled = true;
            RestoServiceLocator.get(RevisionManager.class)
                    .invalidateRevision(revision);
        }
    }

    @Override
    public void beforeTransactionCompletion(Transaction tx) {
        super.beforeTransactionCompletion(tx);
        // Because getRevision() is lazy, this call reserves a revision even when no Replicatable
        // entity was touched, and the commit path then marks it committed.
        RestoServiceLocator.get(EntitiesDatabaseSynchronizer.class).updateLastBypassedRevision(getRevision());
    }

    @Override
    public void postFlush(Iterator entities) {
        super.postFlush(entities);
        // Each flush marks the current revision committed; later flushes in the same transaction
        // reuse the same number.
        flushRevision();
    }

    private void flushRevision() {
        if(revision >0) {
            revisionHandled = true;
            RestoServiceLocator.get(RevisionManager.class)
                    .revisionIsCommitted(revision);
        }
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        if(LOG.isTraceEnabled()) {
            LOG.trace(String.format("onSave(%s)", entity));
        }
        collectCachedEntity(entity, entitiesToCreate);
        // The returned flag tells Hibernate whether the state array was modified and must be used
        // for the insert.
        return updateRevision(entity, state, propertyNames);
    }

    @Override
    public boolean onFlushDirty(Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types) {
        if(LOG.isTraceEnabled()) {
            LOG.trace(String.format("onFlushDirty(%s)", entity));
        }
        collectCachedEntity(entity, entitiesToUpdate);
        return updateRevision(entity, currentState, propertyNames);
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        collectCachedEntity(entity, entitiesToDelete);
    }

    private static void collectCachedEntity(Object entity, Set<CachedEntity> entities) {
        if (entity instanceof CachedEntity) {
            entities.add((CachedEntity) entity);
        }
    }

    private boolean updateRevision(Object entity, Object[] state, String[] propertyNames) {
        if (entity instanceof Replicatable) {
            // Non-Replicatable entities never trigger getRevision() here and report no change.
            return updateRevision(entity, state, propertyNames, getRevision());
        }
        return false;
    }

    /**
     * Scans every property name: any "revision" slot gets the revision and any "lastModifyNode"
     * slot gets null, returning true if either was found. For example names [name, revision,
     * lastModifyNode] with revision 42 leave state[1]=42, state[2]=null and return true.
     */
    public static boolean updateRevision(Object entity, Object[] currentState, String[] propertyNames, int revision) {
        boolean updated = false;
        for (int i = 0; i < propertyNames.length; i++) {
            if ("revision".equals(propertyNames[i])) {
                currentState[i] = revision;

                if (LOG.isTraceEnabled()) {
                    LOG.trace(String.format("changed revision %s in DB state of %s", currentState[i], entity));
                }
                updated = true;
            } if ("lastModifyNode".equals(propertyNames[i])) {
                currentState[i] = null;
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Allocates at most one revision per transaction, so all entities written in it share the same
     * number.
     */
    private int getRevision() {
        if(revision <0) {
            RevisionManager revisionManager = RestoServiceLocator.get(RevisionManager.class);
            revision = revisionManager.getNewRevision();
        }
        return revision;
    }

    /**
     * Return the property state indexes that are "dirty".
     * @return array of dirty property indexes
     */
    @Nullable
    @Override
    public int[] findDirty(
            Object entity,
            Serializable id,
            Object[] currentState,
            @Nullable Object[] previousState,
            String[] propertyNames,
            Type[] types
    ) {
        return super.findDirty(entity, id, currentState, previousState, propertyNames, types);
    }

    @Override
    public void close() {
        // Covers a transaction that ended without either completion path handling a taken
        // revision: the revision is invalidated here.
        if(revision >0 && !revisionHandled) {
            if(LOG.isDebugEnabled()) {
                LOG.debug(String.format("Transaction aborted for revision %d", revision));
            }
            RestoServiceLocator.get(RevisionManager.class)
                    .invalidateRevision(revision);
        }
        entitiesToCreate.clear();
        entitiesToUpdate.clear();
        entitiesToDelete.clear();
        // Resetting makes the next transaction on this interceptor allocate a fresh revision.
        revision = -1;
        revisionHandled = false;
    }
}
