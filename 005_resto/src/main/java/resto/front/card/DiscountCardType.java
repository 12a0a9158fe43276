package resto.front.card;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.front.order.discount.DiscountType;
import resto.localization.LocalizedMessages;

/**
 * A discount that is given on a discount card.
 */
public class DiscountCardType extends DiscountType {

    /** The least sum of an order (before the discount) that the discount is given to; null for any. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal minOrderSum;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountCardType() {
    }

    /**
     * Makes the discount, given by a card, and saves it.
     */
    public DiscountCardType(Guid id, @NotNull LocalizedMessages name, @NotNull BigDecimal percent) {
        super(id, name, percent);
        save();
    }

    @Nullable
    public BigDecimal getMinOrderSum() {
        return minOrderSum;
    }
}
