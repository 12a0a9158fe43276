package resto.front.card_processing.edelweiss;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Mapping of the front's card operations to the Edelweiss card processing.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class EdelweissMapping extends PersistedEntity {

    /**
     * Only for the loader; code that creates a mapping uses the constructor that takes the id.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EdelweissMapping() {
    }


    public EdelweissMapping(Guid id) {
        super(id);
    }
}
