package resto.back.pricing;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Price category of clients: a named set of prices that differ from the usual price list.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ClientPriceCategory extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ClientPriceCategory() {
    }

    public ClientPriceCategory(Guid id, @NotNull String name) {
        super(id, name);
    }
}
