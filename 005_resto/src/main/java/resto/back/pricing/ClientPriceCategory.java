/*
 * Stores a named, replicated client price category with an optional code, a flag for manual
 * assignment and an optional default pricing strategy. It is cached in memory at the root and
 * loaded by the persisted-entity loader. Each setter brackets its field change with updating()
 * before and update() after, the base entity's calls around a change, and a new setter should keep
 * that order.
 */
package resto.back.pricing;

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

/**
 * Price category of clients: a named set of prices that differ from the usual price list.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ClientPriceCategory extends FranchiseReplicatableNamedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private String code;

    /** Whether the category may be given to a client by hand. */
    @Updatable
    @DefaultBool(false)
    private boolean assignableManually;

    /**
     * Null means the category gives no default pricing rule; otherwise it holds a strategy such as
     * an AbsoluteValuePricingStrategy or a PercentPricingStrategy.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private PricingStrategy defaultPricingStrategy;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ClientPriceCategory() {
    }

    /**
     * Leaves the code and the strategy null, and assignableManually false.
     */
    public ClientPriceCategory(Guid id, @NotNull String name) {
        super(id, name);
    }

    public ClientPriceCategory(Guid id, @NotNull String name, @Nullable String code, @Nullable PricingStrategy defaultPricingStrategy) {
        super(id, name);
        this.code = code;
        this.defaultPricingStrategy = defaultPricingStrategy;
    }

    @Nullable
    public String getCode() {
        return code;
    }

    public void setCode(@Nullable String code) {
        // updating() must come before the assignment and update() after it; every setter here
        // keeps the same order.
        updating();
        this.code = code;
        update();
    }

    public boolean isAssignableManually() {
        return assignableManually;
    }

    public void setAssignableManually(boolean assignableManually) {
        updating();
        this.assignableManually = assignableManually;
        update();
    }

    @Nullable
    public PricingStrategy getDefaultPricingStrategy() {
        return defaultPricingStrategy;
    }

    public void setDefaultPricingStrategy(@Nullable PricingStrategy defaultPricingStrategy) {
        updating();
        this.defaultPricingStrategy = defaultPricingStrategy;
        update();
    }
}
