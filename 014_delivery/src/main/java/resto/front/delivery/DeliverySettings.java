package resto.front.delivery;

import resto.db.ConstructorWithoutArgs;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the delivery of the restaurant. One in the database.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliverySettings extends PersistedEntity {

    /** How long a self-service order takes by default (from its creation until it is picked up). */
    @Updatable
    private int defaultSelfServiceDeliveryDurationInMinutes;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DeliverySettings() {
    }

    public int getDefaultSelfServiceDeliveryDurationInMinutes() {
        return defaultSelfServiceDeliveryDurationInMinutes;
    }
}
