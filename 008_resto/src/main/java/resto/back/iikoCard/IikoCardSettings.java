package resto.back.iikoCard;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Settings of the card payment system (the jetton card system of the front).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class IikoCardSettings extends PersistedEntity {

    /**
     * The constructor without arguments; new settings are made with their id.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected IikoCardSettings() {
    }

    public IikoCardSettings(Guid id) {
        super(id);
    }
}
