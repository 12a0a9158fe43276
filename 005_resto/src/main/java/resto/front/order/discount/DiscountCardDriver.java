package resto.front.order.discount;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * The driver of a discount device that reads discount cards (their numbers, as a card reader
 * passes them to the front).
 */
@DataClass
public class DiscountCardDriver {

    /**
     * Holds no state; it only ties DiscountDevice to its driver type.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public DiscountCardDriver() {
    }
}
