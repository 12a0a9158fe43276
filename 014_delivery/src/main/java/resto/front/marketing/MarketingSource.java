package resto.front.marketing;

import resto.db.ConstructorWithoutArgs;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Where a customer learned of the restaurant or where an order came from (advertising channel).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class MarketingSource extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MarketingSource() {
    }
}
