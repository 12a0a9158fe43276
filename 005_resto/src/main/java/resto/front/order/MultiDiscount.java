/*
 * Several order discounts held as one OrderSumCorrection, in a mutable list that getDiscounts
 * returns by reference, so callers change the group through it. A sorted copy can be taken by card
 * owner name.
 */
package resto.front.order;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.front.card.DiscountCard;
import resto.front.order.discount.DiscountCardItem;

/**
 * Несколько скидок заказа сразу.
 */
@DataClassEntityField
public class MultiDiscount extends OrderSumCorrection {

    @NotNull
    private List<OrderSumCorrection> discounts = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected MultiDiscount() {
    }

    @NotNull
    public List<OrderSumCorrection> getDiscounts() {
        return discounts;
    }

    /**
     * Скидки по имени владельца карты; скидки без карты — в конце, в прежнем порядке.
     */
    @NotNull
    public List<OrderSumCorrection> getDiscountsSortedByCardOwnerName() {
        // Stream sorting here is stable, so entries with equal names, and all those without a
        // name, keep their list order. For example, owners "bob" and "Alice" plus a plain
        // DiscountItem come out as Alice, bob, then the DiscountItem.
        return discounts.stream()
                .sorted(Comparator.comparing(MultiDiscount::getCardOwnerName, Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER)))
                .collect(Collectors.toList());
    }

    /**
     * Gives null both for discounts that are not card discounts and for card discounts without a
     * card, so nullsLast puts both at the end.
     */
    private static String getCardOwnerName(OrderSumCorrection discount) {
        if (discount instanceof DiscountCardItem) {
            DiscountCard card = ((DiscountCardItem) discount).getCard();
            return card != null ? card.getOwnerName() : null;
        }
        return null;
    }
}
