package resto.front;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * A service fee: a change of the sum of an order (a rounding...) that the front makes by adding a
 * service product under a discount or increase type; its sum goes to an account.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ServiceFee extends LocalizableNamePersistedEntity {

    /** The service product added to the order by each discount (or increase) type of the fee. */
    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<ServiceFeeDiscountType, Product> serviceByDiscountType = new HashMap<>();

    /**
     * Null when the fee's sum goes to no account.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account account;

    /**
     * The constructor always gives a strategy; null can only come from stored data.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private ServiceFeeStrategy strategy;

    /** A fee made by the server itself, which users can't delete. */
    @DefaultBool(false)
    private boolean system;

    /**
     * Used when loading. The service map starts empty.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ServiceFee() {
    }

    public ServiceFee(Guid id, @org.jetbrains.annotations.NotNull String name, @org.jetbrains.annotations.NotNull Product service,
                      @Nullable Account account, @org.jetbrains.annotations.NotNull ServiceFeeStrategy strategy,
                      @org.jetbrains.annotations.NotNull ServiceFeeDiscountType discountType, boolean system) {
        super(id, name);
        // A new fee starts with a single discount type; other types go through the live map.
        this.serviceByDiscountType.put(discountType, service);
        this.account = account;
        this.strategy = strategy;
        this.system = system;
    }

    /** The live map of the discount (or increase) types of the fee to their service products. */
    @org.jetbrains.annotations.NotNull
    public Map<ServiceFeeDiscountType, Product> getServiceByDiscountType() {
        // Changes through this map bypass updating() and update().
        return serviceByDiscountType;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    @Nullable
    public ServiceFeeStrategy getStrategy() {
        return strategy;
    }

    /**
     * False unless given to the constructor.
     */
    public boolean isSystem() {
        return system;
    }
}
