package resto.front.card_processing.epitome;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Mapping of the front's card operations to the Epitome card processing.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class EpitomeMapping extends PersistedEntity {

    /**
     * Only for the loader; a new mapping must be given its id.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EpitomeMapping() {
    }


    public EpitomeMapping(Guid id) {
        super(id);
    }
}
