package resto.front.upgrade.settings;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the upgrades of the server to new versions; the database holds one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ServerUpgradeSettings extends PersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ServerUpgradeSettings() {
    }

    /**
     * Unlike the card mappings, this constructor does not save; the caller must call save()
     * itself.
     */
    public ServerUpgradeSettings(Guid id) {
        super(id);
    }
}
