/*
 * Keeps the current stage of a server upgrade as a cached persisted entity whose status field is
 * updatable.
 */
package resto.front.upgrade.settings;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Where the upgrade of the server to a new version stands; the database holds one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ServerUpgradeState extends PersistedEntity {

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ServerUpgradeStatus status = ServerUpgradeStatus.IDLE;

    /**
     * The field initializer has already set status to IDLE, so an instance built this way starts
     * idle until its stored value is loaded.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ServerUpgradeState() {
    }

    public ServerUpgradeState(Guid id, @org.jetbrains.annotations.NotNull ServerUpgradeStatus status) {
        super(id);
        this.status = status;
    }

    @org.jetbrains.annotations.NotNull
    public ServerUpgradeStatus getStatus() {
        return status;
    }
}
