package resto.front.reserve;

import resto.db.ConstructorWithoutArgs;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A region (district) of the delivery addresses, chosen from a list the back office keeps.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Region extends LocalizableNamePersistedEntity {

    /**
     * Protected, and the only constructor the class has.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected Region() {
    }
}
