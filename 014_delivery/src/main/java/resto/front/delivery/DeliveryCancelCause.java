package resto.front.delivery;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Reason a delivery order is cancelled, chosen from a list the back office keeps.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliveryCancelCause extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DeliveryCancelCause() {
    }

    public DeliveryCancelCause(Guid id, @org.jetbrains.annotations.NotNull LocalizedMessages name) {
        super(id, name);
    }
}
