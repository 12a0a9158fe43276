package resto.replication;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * This server's place in the chain's replication. The database holds exactly one: its current node
 * is the node this server runs as, its chain node the chain office's.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ServerInstance extends PersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private ServerNode currentNode;

    @Updatable
    @DefaultNull
    @Nullable
    private ServerNode chainNode;

    /**
     * For the entity loader only.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ServerInstance() {
    }

    /**
     * Makes the server instance of a new database and saves it: this server runs as a new node, of
     * an installation id of its own, which is the chain node too when the server runs as the chain
     * office.
     */
    public ServerInstance(Guid id, boolean chain) {
        super(id);
        // The node gets a new node id and a new installation id, and its own constructor saves it
        // before this instance is saved.
        this.currentNode = new ServerNode(Guid.next(), chain, Guid.next());
        // For the chain office both fields hold the same node. A restaurant server starts without
        // a chain node, so it counts as standalone until a chain node is set.
        this.chainNode = chain ? currentNode : null;
        save();
    }

    /**
     * The server instance of the database; fails when there is none yet.
     */
    @org.jetbrains.annotations.NotNull
    public static ServerInstance getCurrent() {
        ServerInstance instance = findCurrent();
        if (instance == null) {
            throw RestoException.format("ServerInstance not found");
        }
        return instance;
    }

    /**
     * The server instance of the database; null in a new database, until its setup writes it.
     */
    @Nullable
    public static ServerInstance findCurrent() {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Scheduled jobs ask outside a transaction: the lookup then runs in one of its own
        Collection<ServerInstance> instances = em.isInsideTransaction() ? em.getAll(ServerInstance.class)
                : em.callTransacted(() -> em.getAll(ServerInstance.class), true);
        // Deleted instances are skipped. The first live one in the order getAll returns is taken.
        for (ServerInstance instance : instances) {
            if (!instance.isDeleted()) {
                return instance;
            }
        }
        return null;
    }

    /**
     * Whether the server runs as the chain office.
     */
    public static boolean isChain() {
        return EditionManager.INSTANCE.current().isChain();
    }

    /**
     * A restaurant server connected to a chain office: its current node is not the chain node.
     */
    public boolean isReplicatingRMS() {
        // The edition decides first: a chain edition never counts as replicating, whatever its
        // nodes hold.
        return !isChain() && currentNode != null && chainNode != null && !currentNode.equals(chainNode);
    }

    /**
     * A restaurant server on its own.
     */
    public boolean isStandaloneRms() {
        // In a chain edition this is false as well as isReplicatingRMS, so a server is never both.
        return !isChain() && !isReplicatingRMS();
    }

    @Nullable
    public ServerNode getCurrentNode() {
        return currentNode;
    }

    /**
     * The restaurant servers of the chain by the ids of their installations: installation id to
     * node id. Nodes that no installation runs yet are left out.
     */
    @org.jetbrains.annotations.NotNull
    public Map<String, UUID> buildInstallationIdRmsMap() {
        final Map<String, UUID> result = new HashMap<>();
        for (ServerNode node : RestoServiceLocator.get(EntityManager.class).getAll(ServerNode.class)) {
            // Leaves out deleted nodes, the chain node, and nodes whose installation id is still
            // empty. If two nodes share an installation id, the later one in getAll order wins.
            if (!node.isDeleted() && !node.isChainNode() && !Guid.EMPTY.equals(node.getInstallationId())) {
                result.put(node.getInstallationId().toString(), node.getId().toUUID());
            }
        }
        return result;
    }

    /**
     * The department this server serves; null for the chain office.
     */
    @Nullable
    public DepartmentEntity getRmsDepartment() {
        return currentNode == null ? null : currentNode.getRmsDepartment();
    }

    /**
     * Makes the department the one this server serves.
     */
    public void setDepartment(@Nullable DepartmentEntity department) {
        // Without a current node the department is dropped without an error.
        if (currentNode != null) {
            currentNode.setRmsDepartment(department);
        }
    }
}
