package resto.replication;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.revisions.RevisionManager;

/**
 * Revisions of entities made on this server outside a replication.
 */
public final class RevisionHelper {

    private RevisionHelper() {
    }

    /**
     * Gives a new entity the revision after the last committed one, so that it counts as changed
     * after everything the clients have loaded until its transaction gives it its own.
     */
    public static void updateLocalRevision(@NotNull CachedEntity entity) {
        // With last committed revision 41 the entity gets 42, newer than anything already
        // committed.
        entity.setRevision(RestoServiceLocator.get(RevisionManager.class).getMaxCommittedRevision() + 1);
    }
}
