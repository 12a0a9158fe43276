package resto.replication.dao;

import resto.chain.corporation.DepartmentEntity;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.replication.ServerInstance;
import resto.replication.UocReplicationState;

/**
 * The server's replication records.
 */
public class ReplicationDao {

    /** The state of the exchange with UOC; made on first use. */
    @NotNull
    public UocReplicationState getUocReplicationState() {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // A fixed predefined id, so a database holds at most one such state.
        final Guid id = PredefinedGuids.UOC_REPLICATION_STATE.getId();
        // Reading and creating share one transaction, so the first caller saves the state and
        // later callers get that one.
        return em.callTransacted(() -> {
            UocReplicationState state = em.get(UocReplicationState.class, id);
            if (state == null) {
                state = new UocReplicationState(id);
                em.save(state);
            }
            return state;
        }, false);
    }

    /**
     * The server instance of the database. A new database has none yet: the first call (the setup of
     * the database) makes it, with a new node that this server runs as; its constructor saves both in
     * the transaction of the caller, so that later calls find it.
     */
    @NotNull
    public ServerInstance getServerInstance() {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // The first instance not flagged deleted is returned; deleted ones are skipped.
        for (ServerInstance instance : em.getAll(ServerInstance.class)) {
            if (!instance.isDeleted()) {
                return instance;
            }
        }
        // The current edition's chain flag is passed to the new instance.
        return new ServerInstance(Guid.next(), EditionManager.INSTANCE.current().isChain());
    }

    /** The department this server serves (from the server instance); null when none is set. */
    @Nullable
    public DepartmentEntity getRmsDepartment() {
        // Reads all server instances on each call; in a new database this call also creates one.
        ServerInstance instance = getServerInstance();
        return instance == null ? null : instance.getRmsDepartment();
    }
}
