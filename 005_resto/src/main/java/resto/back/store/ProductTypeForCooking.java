package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * Kind of product as to cooking losses (meat, vegetables...); the default one is used when a product has none.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductTypeForCooking extends LocalizableNamePersistedEntity {

    /** The default one. */
    @DefaultBool(false)
    private boolean def;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductTypeForCooking() {
    }

    /**
     * Does not save; the constructor taking LocalizedMessages does.
     */
    public ProductTypeForCooking(Guid id, @NotNull String name, boolean def) {
        super(id, name);
        this.def = def;
    }

    /**
     * Makes the product type and saves it.
     */
    public ProductTypeForCooking(Guid id, @NotNull LocalizedMessages name, boolean def) {
        super(id, name);
        // def is assigned before save() so that the saved object already carries it.
        this.def = def;
        // Saves at once, so creating one through this constructor stores it.
        save();
    }

    public boolean isDef() {
        return def;
    }
}
