/*
 * Persisted, cached value that belongs to at most one CustomCategoryList through an editable
 * reference; the list finds its values by that reference.
 */
package resto.back.store;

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
 * Value of a user-defined category list (see {@link CustomCategoryList}).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class CustomCategoryValue extends LocalizableNamePersistedEntity {

    /**
     * Null leaves the value out of every list's getValues.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private CustomCategoryList categoryList;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CustomCategoryValue() {
    }

    public CustomCategoryValue(Guid id, @NotNull String name, @Nullable CustomCategoryList categoryList) {
        super(id, name);
        this.categoryList = categoryList;
    }

    @Nullable
    public CustomCategoryList getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(@Nullable CustomCategoryList categoryList) {
        // Changed between updating() and update(). After the change, the value appears in the new
        // list's getValues instead of the old one's.
        updating();
        this.categoryList = categoryList;
        update();
    }
}
