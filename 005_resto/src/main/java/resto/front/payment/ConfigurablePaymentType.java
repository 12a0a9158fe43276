package resto.front.payment;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * A payment type set up by a user on the base of another one, which decides how the payment is
 * made.
 */
@DataClass
public class ConfigurablePaymentType extends PaymentType {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private PaymentType basePaymentType;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ConfigurablePaymentType() {
        this.basePaymentType = null;
    }

    /**
     * This class has no setter for the base type.
     */
    @org.jetbrains.annotations.NotNull
    public PaymentType getBasePaymentType() {
        return basePaymentType;
    }
}
