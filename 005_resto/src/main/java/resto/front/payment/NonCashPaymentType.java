package resto.front.payment;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Updatable;

/**
 * Безналичный тип оплаты; выручка по нему может учитываться на отдельном счёте.
 */
public class NonCashPaymentType extends PaymentType {

    @Updatable
    @DefaultNull
    @Nullable
    private Account revenueAccount;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected NonCashPaymentType() {
    }

    /** Счёт выручки этого типа оплаты, или null, если выручка идёт на общий счёт. */
    @Nullable
    public Account getRevenueAccount() {
        return revenueAccount;
    }
}
