package resto.front.order;

import resto.db.ConstructorWithoutArgs;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Reason an item is removed from an order, chosen from a list the back office keeps.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class RemovalType extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected RemovalType() {
    }
}
