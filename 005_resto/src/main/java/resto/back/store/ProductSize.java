/*
 * A named size entity that belongs to at most one scale and carries a priority number and an
 * optional localizable short name. Priority and short name can be changed later through setters,
 * while the scale is fixed once the size is constructed.
 */
package resto.back.store;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;

/**
 * One size of a product scale; sizes of a scale are ordered by priority.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductSize extends FranchiseReplicatableNamedEntity {

    /**
     * Null on a size made by the no-arg constructor; the class offers no setter for it, so only
     * the full constructor sets it.
     */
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
    private LocalizableValue shortName;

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
        // A plain string short name is wrapped into a LocalizableValue, while a null one stays
        // null rather than becoming an empty value.
        this.shortName = shortName == null ? null : new LocalizableValue(shortName);
    }

    @Nullable
    public ProductScale getProductScale() {
        return productScale;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Like each setter here, brackets the assignment with updating() and update(); writing the
     * field directly would skip that pair.
     */
    public void setPriority(int priority) {
        updating();
        this.priority = priority;
        update();
    }

    @Nullable
    public LocalizableValue getShortName() {
        return shortName;
    }

    public void setShortName(@Nullable LocalizableValue shortName) {
        updating();
        this.shortName = shortName;
        update();
    }
}
