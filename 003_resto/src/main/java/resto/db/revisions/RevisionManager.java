package resto.db.revisions;

import java.util.Set;

import resto.config.ServerComponent;

/**
 * Issues revision numbers and tracks which are still uncommitted, so readers can find the highest
 * revision with no gaps below it.
 */
public interface RevisionManager extends ServerComponent {
    /**
     * @return max revision, after which committed revisions goes without gaps
     */
    int getMaxCommittedRevision();

    /**
     * Генерирует новую ревизию и ведет учет транзакций.
     */
    int getNewRevision();

    /**
     * @return max revision, after which committed revisions goes without gaps after marking this one as committed.
     * For DB version could return bigger number than number of uncommitted transactions.
     */
    int revisionIsCommitted(int revision);

    /**
     * @param revision number of recently created changes
     * @return true if the revision was removed from uncommitted revisions, false if there was no such revision
     */
    boolean invalidateRevision(int revision);

    /**
     * The smallest revision issued but not yet committed or invalidated.
     */
    int getMinUncommittedRevision();

    int getMaxUncommittedRevision();

    Set<Integer> getUncommittedRevisions();

    /**
     * Sets the starting point; revisions issued after this are numbered above initialRevision.
     */
    void reset(int initialRevision);
}
