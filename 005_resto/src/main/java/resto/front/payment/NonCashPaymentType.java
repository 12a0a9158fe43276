package resto.front.payment;

import resto.front.order.discount.DiscountType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.localization.LocalizedMessages;

/**
 * Безналичный тип оплаты; выручка по нему может учитываться на отдельном счёте.
 */
@DataClass
public class NonCashPaymentType extends PaymentType {

    /**
     * Null means no separate revenue account (see getRevenueAccount()).
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account revenueAccount;

    /** The system the payments of this type go through; null for a plain bank card. */
    @Updatable
    @DefaultNull
    @Nullable
    private PaymentSystem paymentSystem;

    /** Discount the payments of this type are processed as (see {@link #isProccessAsDiscount()}). */
    @Updatable
    @DefaultNull
    @Nullable
    private DiscountType replaceDiscount;

    /** Payments of this type are processed as the discount {@link #getReplaceDiscount()}. */
    @Updatable
    private boolean proccessAsDiscount;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected NonCashPaymentType() {
    }

    /**
     * Makes the payment type of the group and saves it.
     */
    public NonCashPaymentType(Guid id, @NotNull String name, @Nullable PaymentGroup paymentGroup, @Nullable PaymentMethod paymentMethod) {
        // Saves with no revenue account; set one later with setRevenueAccount().
        super(id, name, paymentGroup, paymentMethod);
        save();
    }

    /** For subclasses that save themselves. */
    protected NonCashPaymentType(Guid id, @NotNull String name, @Nullable Account revenueAccount, @Nullable PaymentMethod paymentMethod) {
        // The group is always NON_CASH and nothing is saved here, so the subclass must call save()
        // itself.
        super(id, name, PaymentGroup.NON_CASH, paymentMethod);
        this.revenueAccount = revenueAccount;
    }

    /**
     * Makes the payment type and saves it.
     */
    public NonCashPaymentType(Guid id, @NotNull LocalizedMessages name, @Nullable Account revenueAccount,
                              @Nullable PaymentGroup paymentGroup, @Nullable PaymentMethod paymentMethod) {
        super(id, name, paymentGroup, paymentMethod);
        // Assigned before save() so that the type is saved with the account.
        this.revenueAccount = revenueAccount;
        save();
    }

    /** Счёт выручки этого типа оплаты, или null, если выручка идёт на общий счёт. */
    @Nullable
    public Account getRevenueAccount() {
        return revenueAccount;
    }

    @Nullable
    public PaymentSystem getPaymentSystem() {
        return paymentSystem;
    }

    /** The name of the system the payments go through; null for a plain bank card. */
    @Nullable
    public String getPaymentSystemName() {
        // Null when no payment system is set, as for a plain bank card.
        return paymentSystem != null ? paymentSystem.getName() : null;
    }

    public void setPaymentSystem(@Nullable PaymentSystem paymentSystem) {
        updating();
        this.paymentSystem = paymentSystem;
        update();
    }

    public void setRevenueAccount(@Nullable Account revenueAccount) {
        updating();
        this.revenueAccount = revenueAccount;
        update();
    }

    @Nullable
    public DiscountType getReplaceDiscount() {
        return replaceDiscount;
    }

    public void setReplaceDiscount(@Nullable DiscountType replaceDiscount) {
        updating();
        this.replaceDiscount = replaceDiscount;
        update();
    }

    /**
     * Set independently of replaceDiscount; nothing here requires a discount when this is true.
     */
    public boolean isProccessAsDiscount() {
        return proccessAsDiscount;
    }

    public void setProccessAsDiscount(boolean proccessAsDiscount) {
        updating();
        this.proccessAsDiscount = proccessAsDiscount;
        update();
    }
}
