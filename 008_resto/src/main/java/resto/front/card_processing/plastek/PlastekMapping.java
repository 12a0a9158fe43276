package resto.front.card_processing.plastek;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Mapping of the front's card operations to the Plastek card processing.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PlastekMapping extends PersistedEntity {

    /**
     * Leaves the id unset and saves nothing; only the constructor that takes an id saves.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PlastekMapping() {
    }

    /**
     * Makes the mapping and saves it.
     */
    public PlastekMapping(Guid id) {
        super(id);
        // Saving here means a mapping made with an id is already persisted, so the caller must not
        // save it again.
        save();
    }
}
