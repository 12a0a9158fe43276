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
     * Makes the payment type and saves it.
     */
    public WriteoffPaymentType(Guid id, @NotNull String name, @Nullable Account account) {
        super(id, name);
        this.account = account;
        save();
    }

    @Nullable
    public Account getAccount() {
        return account;
    }
}
