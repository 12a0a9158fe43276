/*
 * A persisted, cacheable payment method. Its localized name, short name and system flag are fixed
 * when it is built, and five independent settlement flags each have a getter and a setter. Each
 * setter wraps its assignment in the inherited updating() and update() calls. The class does not
 * keep the flags exclusive, so several may be true at once.
 */
package resto.front.payment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * A way of settlement that the fiscal cheque names for a payment (cash, non-cash, prepayment,
 * postpayment, consideration); payment types point at one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PaymentMethod extends LocalizableNamePersistedEntity {

    /** A method made by the server itself, which users can't delete. */
    @DefaultBool(false)
    private boolean system;

    @Updatable
    @DefaultNull
    @Nullable
    private String shortName;

    @Updatable
    @DefaultBool(false)
    private boolean cash;

    @Updatable
    @DefaultBool(false)
    private boolean nonCash;

    @Updatable
    @DefaultBool(false)
    private boolean prepay;

    @Updatable
    @DefaultBool(false)
    private boolean postpay;

    @Updatable
    @DefaultBool(false)
    private boolean consideration;

    /**
     * No-argument constructor for loading: every flag is false and the short name is null.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PaymentMethod() {
    }

    /**
     * The system flag and the short name have no setters, so they keep the values given here; all
     * settlement flags start false and are set afterwards.
     */
    public PaymentMethod(Guid id, @NotNull LocalizedMessages name, boolean system, @Nullable String shortName) {
        super(id, name);
        this.system = system;
        this.shortName = shortName;
    }

    public boolean isSystem() {
        return system;
    }

    @Nullable
    public String getShortName() {
        return shortName;
    }

    public boolean isCash() {
        return cash;
    }

    /**
     * Each settlement setter calls updating() before the change and update() after it;
     * EntitiesServiceTest expects such a change to show in the entities update.
     */
    public void setCash(boolean cash) {
        updating();
        this.cash = cash;
        update();
    }

    public boolean isNonCash() {
        return nonCash;
    }

    public void setNonCash(boolean nonCash) {
        updating();
        this.nonCash = nonCash;
        update();
    }

    public boolean isPrepay() {
        return prepay;
    }

    public void setPrepay(boolean prepay) {
        updating();
        this.prepay = prepay;
        update();
    }

    public boolean isPostpay() {
        return postpay;
    }

    public void setPostpay(boolean postpay) {
        updating();
        this.postpay = postpay;
        update();
    }

    public boolean isConsideration() {
        return consideration;
    }

    public void setConsideration(boolean consideration) {
        updating();
        this.consideration = consideration;
        update();
    }
}
