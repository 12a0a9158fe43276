package resto.front.payment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;

/**
 * Списание: заказ оплачивается за счёт заведения.
 */
@DataClass
public class WriteoffPaymentType extends PaymentType {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected WriteoffPaymentType() {
    }

    /** Счёт, на который списывается заказ, закрытый этим типом оплаты. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account account;

    /**
     * No default annotation here, unlike the other fields; a new type starts with false.
     */
    @Updatable
    private boolean reasonRequired;

    @Updatable
    @DefaultNull
    @Nullable
    private PaymentAuthorizationType authorization;

    /**
     * Makes the payment type and saves it.
     */
    public WriteoffPaymentType(Guid id, @NotNull String name, @Nullable Account account) {
        // The group and method are left null; the type is saved right after the account is set.
        super(id, name);
        this.account = account;
        save();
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

    /** The cashier must give a reason when writing an order off by this type. */
    public boolean getReasonRequired() {
        return reasonRequired;
    }

    public void setReasonRequired(boolean reasonRequired) {
        updating();
        this.reasonRequired = reasonRequired;
        update();
    }

    /** Who must confirm the write-off; null: nobody. */
    @Nullable
    public PaymentAuthorizationType getAuthorization() {
        return authorization;
    }

    public void setAuthorization(@Nullable PaymentAuthorizationType authorization) {
        updating();
        this.authorization = authorization;
        update();
    }

    /** Reason the orders are written off for: the comment of the type, else its name. */
    @NotNull
    public String getReason() {
        // A non-null comment wins even when it is empty: a comment of "" gives an empty reason,
        // not the name.
        return getComment() != null ? getComment() : getName();
    }
}
