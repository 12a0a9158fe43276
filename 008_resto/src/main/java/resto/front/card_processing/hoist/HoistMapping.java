package resto.front.card_processing.hoist;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Mapping of the front's card operations to the Hoist card processing.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class HoistMapping extends PersistedEntity {

    /**
     * Only for the loader; a new mapping must be given its id.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected HoistMapping() {
    }


    public HoistMapping(Guid id) {
        super(id);
    }
}
