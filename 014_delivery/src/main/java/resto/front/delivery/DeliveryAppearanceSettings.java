package resto.front.delivery;

import resto.db.ConstructorWithoutArgs;
import resto.db.PersistedEntity;
import resto.db.PredefinedGuids;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * How the delivery screens show the statuses of the orders; the database holds one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliveryAppearanceSettings extends PersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    public DeliveryAppearanceSettings() {
        // Every instance takes the same predefined id, so there is only ever one such row.
        super(PredefinedGuids.DELIVERY_APPEARANCE_SETTINGS.getId());
    }
}
