package resto.config;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Точка продаж ресторана.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PointOfSale extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PointOfSale() {
    }

    /**
     * Makes the point of sale and saves it.
     */
    public PointOfSale(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
        save();
    }
}
