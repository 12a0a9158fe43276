package resto.front.delivery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductCategory;
import resto.config.DeliveryConfirmationAddressComparsionMode;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * When external delivery orders are confirmed without an operator: how soon they are due, up to
 * what sum, for which customers (paid orders before, not black-listed, not calling from a city
 * phone) and without which dishes. Confirmation is off by default. One in the database.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class DeliveryConfirmationSettings extends PersistedEntity {

    /** Whether orders need confirmation at all; when not, every order counts as confirmed. */
    @Updatable
    private boolean confirmationEnabled;

    /**
     * Only matters while confirmationEnabled is set; with it off every order counts as confirmed
     * anyway.
     */
    @Updatable
    private boolean confirmExternalOrdersAutomatically;

    /** How soon the order is due at most, for it to be confirmed automatically. */
    @Updatable
    private long confirmAllowedIntervalInMinutes;

    /**
     * While false, sumLimit is not applied.
     */
    @Updatable
    private boolean sumLimitation;

    /**
     * Starts at zero, never null.
     */
    @Updatable
    @NotNull
    private BigDecimal sumLimit = BigDecimal.ZERO;

    /** How many paid (closed) orders the customer must have had, to the same address as the mode says. */
    @Updatable
    private long confirmPaidOrdersCountNeeded;

    /**
     * Null when no comparison mode is set.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private DeliveryConfirmationAddressComparsionMode addressComparsionMode;

    @Updatable
    private boolean forbidForCustomerInBlackList;

    /** Orders from the phones of the cities' codes (landlines) are not confirmed automatically. */
    @Updatable
    private boolean forbidForCityPhone;

    /**
     * The forbidden categories apply only while this is set.
     */
    @Updatable
    private boolean forbidByDishCategory;

    /**
     * Starts empty, never null.
     */
    @Updatable
    @NotNull
    private List<ProductCategory> forbiddenCategories = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    public DeliveryConfirmationSettings() {
        // The id comes from Guid.next(), not from a predefined id.
        super(Guid.next());
    }

    public boolean isConfirmationEnabled() {
        return confirmationEnabled;
    }

    public boolean isConfirmExternalOrdersAutomatically() {
        return confirmExternalOrdersAutomatically;
    }

    public long getConfirmAllowedIntervalInMinutes() {
        return confirmAllowedIntervalInMinutes;
    }

    public boolean isSumLimitation() {
        return sumLimitation;
    }

    @NotNull
    public BigDecimal getSumLimit() {
        return sumLimit;
    }

    public long getConfirmPaidOrdersCountNeeded() {
        return confirmPaidOrdersCountNeeded;
    }

    @Nullable
    public DeliveryConfirmationAddressComparsionMode getAddressComparsionMode() {
        return addressComparsionMode;
    }

    public boolean isForbidForCustomerInBlackList() {
        return forbidForCustomerInBlackList;
    }

    public boolean isForbidForCityPhone() {
        return forbidForCityPhone;
    }

    public boolean isForbidByDishCategory() {
        return forbidByDishCategory;
    }

    @NotNull
    public List<ProductCategory> getForbiddenCategories() {
        // The list itself, not a copy: a caller that changes it changes these settings.
        return forbiddenCategories;
    }
}
