package resto.back.store;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * One size of a product scale; sizes of a scale are ordered by priority.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductSize extends LocalizableNamePersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private ProductScale productScale;

    @Updatable
    @DefaultNumber(0)
    private int priority;

    @Updatable
    @DefaultNull
    @Nullable
    private String shortName;

    /**
     * Also makes a stand-alone size without id and scale, used as a "no size" placeholder.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public ProductSize() {
    }

    public ProductSize(Guid id, @Nullable ProductScale productScale, int priority, @org.jetbrains.annotations.NotNull String name,
                       @Nullable String shortName) {
        super(id, name);
        this.productScale = productScale;
        this.priority = priority;
        this.shortName = shortName;
    }

    @Nullable
    public ProductScale getProductScale() {
        return productScale;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        updating();
        this.priority = priority;
        update();
    }

    @Nullable
    public String getShortName() {
        return shortName;
    }
}
