/*
 * A payment type fixed to the cash group that adds an updatable cash flow category. Both public
 * constructors pass PaymentGroup.CASH to PaymentType and save the new object right away. The
 * category is set afterwards through its own updating()/update() setter.
 */
package resto.front.payment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.CashFlowCategory;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.localization.LocalizedMessages;

/**
 * Оплата наличными.
 */
@DataClass
public class CashPaymentType extends PaymentType {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected CashPaymentType() {
    }

    /** Статья движения денежных средств, по которой идёт выручка наличными. */
    @Updatable
    @DefaultNull
    @Nullable
    private CashFlowCategory cashFlowCategory;

    /**
     * Makes the payment type and saves it.
     */
    public CashPaymentType(Guid id, @NotNull LocalizedMessages name, @Nullable PaymentMethod paymentMethod) {
        super(id, name, PaymentGroup.CASH, paymentMethod);
        // save() runs after super(...) has set the id, name, group and method, while
        // cashFlowCategory is still null.
        save();
    }

    /**
     * Makes the payment type and saves it.
     */
    public CashPaymentType(Guid id, @NotNull String name, @Nullable PaymentMethod paymentMethod) {
        super(id, name, PaymentGroup.CASH, paymentMethod);
        save();
    }

    /**
     * Overrides PaymentType's version, which always returns null.
     */
    @Override
    @Nullable
    public CashFlowCategory getCashFlowCategory() {
        return cashFlowCategory;
    }

    public void setCashFlowCategory(@Nullable CashFlowCategory cashFlowCategory) {
        // Same pattern as the other updatable setters: updating() runs before the field changes
        // and update() runs after.
        updating();
        this.cashFlowCategory = cashFlowCategory;
        update();
    }
}
