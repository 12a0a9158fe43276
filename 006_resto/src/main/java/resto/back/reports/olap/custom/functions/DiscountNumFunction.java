/*
 * Gives the slip of the rolled card for a card discount. For a multi discount, it gives the slips
 * of its parts joined with ", " in card-owner-name order.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import java.util.List;
import java.util.stream.Collectors;

import resto.front.card.Card;
import resto.front.order.MultiDiscount;
import resto.front.order.discount.DiscountCardItem;

public class DiscountNumFunction implements Function {

    @Override
    public String apply(Object discount) {
        if (discount instanceof DiscountCardItem) {
            Card rolledCard = ((DiscountCardItem) discount).getRolledCard();
            if (rolledCard != null) {
                return rolledCard.getSlip();
            }
        } else if (discount instanceof MultiDiscount) {
            // Each part goes back through apply. Null or blank slips are filtered out, so no empty
            // entries appear between the commas.
            List<String> discountNums = ((MultiDiscount) discount)
                    .getDiscountsSortedByCardOwnerName().stream()
                    .map(this::apply)
                    .filter(cardSlip -> (cardSlip != null) && (!cardSlip.trim().isEmpty()))
                    .collect(Collectors.toList());

            return String.join(", ", discountNums);
        }

        // Blanks are not turned into null here. Unmatched types and card items without a rolled
        // card give an empty string.
        return "";
    }
}
