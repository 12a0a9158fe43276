package resto.front.delivery;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the text messages that the delivery sends to customers; the database holds one,
 * under {@link #DELIVERY_SMS_SENDING_SETTINGS_ID}.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliverySmsSendingSettings extends PersistedEntity {

    /**
     * A fixed id rather than one from Guid.next(); the one settings record is kept under it.
     */
    public static final Guid DELIVERY_SMS_SENDING_SETTINGS_ID = Guid.named("DeliverySmsSendingSettings");

    /**
     * The class has no other constructor, so this is the only way to make the settings object.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public DeliverySmsSendingSettings() {
    }
}
