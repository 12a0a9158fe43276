/*
 * Produces card owner names for a discount. A card discount gives its card's owner, and a multi
 * discount gives its parts' owner names joined with ", " in owner-name order. Blank results are
 * returned as null.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.List;
import java.util.stream.Collectors;

import resto.front.card.DiscountCard;
import resto.front.order.MultiDiscount;
import resto.front.order.discount.DiscountCardItem;

public class DiscountHolderNameFunction implements Function {

    @Override
    public String apply(Object discount) {
        String result = getCardName(discount);
        // Whitespace-only results also become null, so discounts without an owner share one null
        // group.
        return result.trim().isEmpty() ? null : result;
    }

    private String getCardName(Object discount) {
        if (discount instanceof DiscountCardItem) {
            DiscountCard card = ((DiscountCardItem) discount).getCard();
            if (card != null) {
                return card.getOwnerName();
            }
        } else if (discount instanceof MultiDiscount) {
            // Each part goes back through apply, so it gets the same rules. Parts that yield null
            // or blank are dropped, which keeps empty entries out from between the commas.
            List<String> discountHolderNames = ((MultiDiscount) discount)
                    .getDiscountsSortedByCardOwnerName().stream()
                    .map(this::apply)
                    .filter(cardOwner -> (cardOwner != null) && (!cardOwner.trim().isEmpty()))
                    .collect(Collectors.toList());

            return String.join(", ", discountHolderNames);
        }

        // Other types, and card items with no card, fall through to an empty string, which apply
        // turns into null.
        return "";
    }
}
