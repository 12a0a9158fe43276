package resto.replication;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A server of the chain's replication: the chain office (chain node) or a restaurant server, which
 * serves one department.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ServerNode extends PersistedEntity {

    /** True for the chain office's node. */
    @Updatable
    private boolean chain;

    /** Department a restaurant node serves; null for the chain node. */
    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity rmsDepartment;

    /** Id of the installation running as this node; empty until one registers. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid installationId = Guid.EMPTY;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ServerNode() {
    }

    /**
     * Makes the node of the installation and saves it.
     */
    public ServerNode(Guid id, boolean chain, @org.jetbrains.annotations.NotNull Guid installationId) {
        super(id);
        this.chain = chain;
        // Guid.EMPTY here means no installation runs this node yet.
        this.installationId = installationId;
        // Building a node also saves it.
        save();
    }

    public boolean isChainNode() {
        return chain;
    }

    @Nullable
    public DepartmentEntity getRmsDepartment() {
        return rmsDepartment;
    }

    /**
     * The one department this node serves: a restaurant node's; null for the chain node.
     */
    @Nullable
    public DepartmentEntity getSingleDepartmentOrNull() {
        // The chain node gives null here even if a department is set on it.
        return chain ? null : rmsDepartment;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getInstallationId() {
        return installationId;
    }

    public void setRmsDepartment(@Nullable DepartmentEntity rmsDepartment) {
        // The field changes between updating() and update(), as with every updatable field of
        // these entities.
        updating();
        this.rmsDepartment = rmsDepartment;
        update();
    }
}
