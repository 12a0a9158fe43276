package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * User-defined list (reference book) of product categories; its values are CustomCategoryValue.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CustomCategoryList extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CustomCategoryList() {
    }

    public CustomCategoryList(Guid id, @NotNull String name) {
        super(id, name);
    }
}
