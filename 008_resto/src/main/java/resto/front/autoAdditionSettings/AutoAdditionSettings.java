package resto.front.autoAdditionSettings;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the automatic addition of items to orders; the setup writes the default one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AutoAdditionSettings extends PersistedEntity {

    /**
     * Public, and every call assigns a new id, so each call makes a separate settings entity.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public AutoAdditionSettings() {
        super(Guid.next());
    }
}
