/*
 * A tag entity with a localizable name that is bound to exactly one group; the group can be
 * swapped later through the setter.
 */
package resto.back.store;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Tag that marks products (vegetarian, spicy...); every tag belongs to a tag group.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductTag extends LocalizableNamePersistedEntity {

    /**
     * Required both by the persistence validator and by the null annotations; only the no-arg
     * constructor leaves it unset.
     */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private ProductTagGroup productTagGroup;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductTag() {
    }

    public ProductTag(Guid id, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull ProductTagGroup productTagGroup) {
        super(id, name);
        this.productTagGroup = productTagGroup;
    }

    @org.jetbrains.annotations.NotNull
    public ProductTagGroup getProductTagGroup() {
        return productTagGroup;
    }

    /**
     * Moves the tag to another group between updating() and update(); nothing here checks whether
     * that group allows several tags per product.
     */
    public void setProductTagGroup(@org.jetbrains.annotations.NotNull ProductTagGroup productTagGroup) {
        updating();
        this.productTagGroup = productTagGroup;
        update();
    }
}
