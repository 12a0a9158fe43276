/*
 * Gives the combo id of an item sale discount as formatted text.
 */
package resto.back.reports.olap.functions.combo;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

public class ComboIdStringFunction  implements Function<ItemSaleEventDiscount, String> {

    public ComboIdStringFunction() {

    }

    @Override
    @Nullable
    public String apply(@Nullable final ItemSaleEventDiscount discount) {
        // Null when the discount or its combo id is absent, so format() is only called on a
        // present id.
        return (discount != null && discount.getComboId() != null) ? discount.getComboId().format() : null;
    }

}
