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
 * Way of cooking (boiling, frying...) that changes the nutrition value of ingredients; the default one changes nothing.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CookingType extends LocalizableNamePersistedEntity {

    /** The default one. */
    @DefaultBool(false)
    private boolean def;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CookingType() {
    }

    /**
     * Unlike the constructor that takes localized names, this one does not save the new cooking
     * type.
     */
    public CookingType(Guid id, @NotNull String name, boolean def) {
        super(id, name);
        this.def = def;
    }

    /**
     * Makes the cooking type and saves it.
     */
    public CookingType(Guid id, @NotNull LocalizedMessages name, boolean def) {
        // Saving here means the cooking type is stored as soon as it is made. No separate save
        // call is needed or expected.
        super(id, name);
        this.def = def;
        save();
    }

    public boolean isDef() {
        return def;
    }
}
