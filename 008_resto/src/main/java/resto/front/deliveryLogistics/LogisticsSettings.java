package resto.front.deliveryLogistics;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the delivery logistics (courier routing); the setup writes the default one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class LogisticsSettings extends PersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    public LogisticsSettings() {
        // Each call draws a new id, so two instances are two distinct entities, never the same
        // settings.
        super(Guid.next());
    }
}
