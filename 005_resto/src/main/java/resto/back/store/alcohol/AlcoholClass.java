package resto.back.store.alcohol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Class of alcoholic products by the state classifier (vodka, wine, beer...), given by its code.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class AlcoholClass extends LocalizableNamePersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AlcoholClass() {
    }

    public AlcoholClass(Guid id, @Nullable String code, @NotNull String name) {
        super(id, name);
        this.code = code;
    }

    @Nullable
    public String getCode() {
        return code;
    }
}
