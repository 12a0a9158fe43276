package resto.front.payment;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.localization.LocalizedMessages;

/**
 * Оплата в кредит: долг записывается на контрагента.
 */
@DataClass
public class CreditPaymentType extends PaymentType {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CreditPaymentType() {
    }

    /**
     * Makes the payment type and saves it.
     */
    public CreditPaymentType(Guid id, @NotNull String name) {
        // Passes no payment group and no payment method, then saves.
        super(id, name, null, null);
        save();
    }

    /**
     * Makes the payment type and saves it.
     */
    public CreditPaymentType(Guid id, @NotNull LocalizedMessages name) {
        // Same as the String form, but takes a localized name.
        super(id, name, null, null);
        save();
    }
}
