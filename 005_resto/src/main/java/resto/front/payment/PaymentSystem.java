package resto.front.payment;

import resto.back.store.Product;
import resto.back.accounting.Account;
import java.util.List;
import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.LocalizableValue;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * An outside system that takes non-cash payments (loyalty programs, card processing, bank
 * terminals); non-cash payment types name the one they pay through.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PaymentSystem extends LocalizableNamePersistedEntity {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PaymentSystem() {
    }

    /** Название для пользователей; имя системы (getName) — то, под которым её знают фронт и плагины. */
    @Updatable
    @DefaultNull
    @Nullable
    private LocalizableValue friendlyName;

    /** Система работает через внешний сервис, а не во фронте. */
    @Updatable
    @DefaultBool(false)
    private boolean external;

    /** Ставка НДС платежей через систему. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal ndsPercent;

    /** Account of the revenue of the payments through the system; null: the payment type's. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account account;

    /** Products whose sale activates a card of the system. */
    @Updatable
    @DefaultNull
    @Nullable
    private List<Product> activationProducts;

    /** Product whose sale puts money on a card of the system. */
    @Updatable
    @DefaultNull
    @Nullable
    private Product replenishProduct;

    /**
     * This is the only place external is set; there is no setter for it.
     */
    public PaymentSystem(Guid id, @NotNull String name, @NotNull String friendlyName, boolean external) {
        super(id, name);
        // Both public constructors set friendlyName; only the no-argument one leaves it null.
        this.friendlyName = new LocalizableValue(friendlyName);
        this.external = external;
    }

    /**
     * This constructor leaves external at its default, false.
     */
    public PaymentSystem(Guid id, @NotNull String name, @NotNull LocalizedMessages friendlyName) {
        super(id, name);
        this.friendlyName = new LocalizableValue(friendlyName);
    }

    @Nullable
    public LocalizableValue getFriendlyName() {
        return friendlyName;
    }

    public boolean isExternal() {
        return external;
    }

    @Nullable
    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    public void setNdsPercent(@Nullable BigDecimal ndsPercent) {
        // Each setter here puts the assignment between updating() and update(); keep any new field
        // change between the two calls.
        updating();
        this.ndsPercent = ndsPercent;
        update();
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    public void setAccount(@Nullable Account account) {
        updating();
        this.account = account;
        update();
    }

    @Nullable
    public List<Product> getActivationProducts() {
        // This returns the stored list itself, not a copy; it is null when no products are set.
        return activationProducts;
    }

    public void setActivationProducts(@Nullable List<Product> activationProducts) {
        updating();
        this.activationProducts = activationProducts;
        update();
    }

    @Nullable
    public Product getReplenishProduct() {
        return replenishProduct;
    }

    public void setReplenishProduct(@Nullable Product replenishProduct) {
        updating();
        this.replenishProduct = replenishProduct;
        update();
    }
}
