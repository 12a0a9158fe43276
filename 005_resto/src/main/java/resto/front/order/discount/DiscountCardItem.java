/*
 * A card discount on an order: the DiscountCard it follows and the Card rolled when it was given.
 * Both are nullable and have only getters here. MultiDiscount reads the card's owner name to sort
 * its discounts.
 */
package resto.front.order.discount;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.front.card.Card;
import resto.front.card.DiscountCard;
import resto.front.order.OrderSumCorrection;

/**
 * Скидка по дисконтной карте: карта и прокатанная при скидке карта.
 */
@DataClassEntityField
public class DiscountCardItem extends OrderSumCorrection {

    @DefaultNull
    @Nullable
    private DiscountCard card;

    @DefaultNull
    @Nullable
    private Card rolledCard;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected DiscountCardItem() {
    }

    @Nullable
    public DiscountCard getCard() {
        return card;
    }

    @Nullable
    public Card getRolledCard() {
        return rolledCard;
    }
}
