package resto.front.card;

import resto.db.ConstructorWithoutArgs;
import resto.front.order.discount.DiscountType;

/**
 * A discount that is given on a discount card.
 */
public class DiscountCardType extends DiscountType {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountCardType() {
    }
}
