/*
 * A tag group entity whose only state of its own is the multiple-tags flag, which can be changed
 * through its setter.
 */
package resto.back.store;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Group of product tags. A group either lets a product carry several of its tags or only one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductTagGroup extends LocalizableNamePersistedEntity {

    /**
     * True both as the field value and as the stored default, so a group made by the no-arg
     * constructor allows several tags.
     */
    @Updatable
    @DefaultBool(true)
    private boolean canSelectMultipleTags = true;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductTagGroup() {
    }

    public ProductTagGroup(Guid id, @NotNull String name, boolean canSelectMultipleTags) {
        super(id, name);
        this.canSelectMultipleTags = canSelectMultipleTags;
    }

    public boolean isCanSelectMultipleTags() {
        return canSelectMultipleTags;
    }

    /**
     * Only stores the flag between updating() and update(); nothing here checks tags already given
     * to products against the new value.
     */
    public void setCanSelectMultipleTags(boolean canSelectMultipleTags) {
        updating();
        this.canSelectMultipleTags = canSelectMultipleTags;
        update();
    }
}
