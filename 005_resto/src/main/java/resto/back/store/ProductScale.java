package resto.back.store;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Size scale of products (for example "standard": small, medium, big). Its sizes are
 * {@link ProductSize} entities that point back to the scale.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductScale extends FranchiseReplicatableNamedEntity {

    /**
     * The default size may be null. Nothing here checks that it is one of this scale's own sizes.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private ProductSize defaultProductSize;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductScale() {
    }

    public ProductScale(Guid id, @NotNull String name) {
        super(id, name);
    }

    public ProductScale(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
    }

    /**
     * Size used when a product of this scale is taken without a size given.
     */
    @Nullable
    public ProductSize getDefaultProductSize() {
        return defaultProductSize;
    }

    /**
     * Keep the updating()/update() bracket around the write so that the change is recorded like
     * the other setters.
     */
    public void setDefaultProductSize(@Nullable ProductSize defaultProductSize) {
        updating();
        this.defaultProductSize = defaultProductSize;
        update();
    }
}
