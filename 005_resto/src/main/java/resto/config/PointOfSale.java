package resto.config;

import resto.db.ConstructorWithoutArgs;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Точка продаж ресторана.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PointOfSale extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PointOfSale() {
    }
}
