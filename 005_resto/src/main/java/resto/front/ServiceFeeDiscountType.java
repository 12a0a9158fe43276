package resto.front;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.Guid;
import resto.front.order.discount.DiscountType;
import resto.localization.LocalizedMessages;

/**
 * The discount (or increase) by which a service fee changes the sum of an order.
 */
@DataClass
public class ServiceFeeDiscountType extends DiscountType {

    /** Lowers the sum (a discount); otherwise raises it (an increase). */
    @DefaultBool(true)
    private boolean discount = true;

    /**
     * Used when loading; discount stays true until the stored value is filled in.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ServiceFeeDiscountType() {
    }

    /**
     * Makes the discount type, given by the server only, and saves it.
     */
    public ServiceFeeDiscountType(Guid id, @NotNull LocalizedMessages name, boolean discount) {
        super(id, name, null);
        // Set before save(), so the stored type keeps the given direction.
        this.discount = discount;
        save();
    }

    public boolean isDiscount() {
        return discount;
    }
}
