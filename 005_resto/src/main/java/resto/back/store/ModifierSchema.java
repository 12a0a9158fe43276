/*
 * Persists a named schema of modifier bindings together with an optional size scale and a
 * splittable flag, replicated like other franchise named entities. Each setter wraps its
 * assignment in updating() and update(), while the modifier list is handed out live and changed in
 * place.
 */
package resto.back.store;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.front.ChoiceBinding;

/**
 * Named schema of modifiers that can be assigned to many products at once.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ModifierSchema extends FranchiseReplicatableNamedEntity {

    /**
     * Never null; it starts empty and no method replaces it, so callers work on this one list.
     */
    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private List<ChoiceBinding> modifiers = new ArrayList<>();

    /** Scale of the sizes of the products the schema is for. */
    @Updatable
    @DefaultNull
    @Nullable
    private ProductScale productScale;

    @Updatable
    @DefaultBool(false)
    private boolean splittableProduct;

    @ConstructorWithoutArgs(publicInSharp = true)
    public ModifierSchema() {
    }

    public ModifierSchema(Guid id, @NotNull String name) {
        super(id, name);
    }

    /**
     * Returns the live list.
     */
    @NotNull
    public List<ChoiceBinding> getModifiers() {
        // Changes made through this list skip the updating() and update() calls that the setters
        // make.
        return modifiers;
    }

    @Nullable
    public ProductScale getProductScale() {
        return productScale;
    }

    /**
     * updating() comes before the change and update() after it; setSplittableProduct keeps the
     * same order.
     */
    public void setProductScale(@Nullable ProductScale productScale) {
        updating();
        this.productScale = productScale;
        update();
    }

    public boolean isSplittableProduct() {
        return splittableProduct;
    }

    public void setSplittableProduct(boolean splittableProduct) {
        updating();
        this.splittableProduct = splittableProduct;
        update();
    }
}
