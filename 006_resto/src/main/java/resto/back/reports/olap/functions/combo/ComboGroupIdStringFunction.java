/*
 * Gives the combo group id of an item sale discount as formatted text.
 */
package resto.back.reports.olap.functions.combo;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

public class ComboGroupIdStringFunction  implements Function<ItemSaleEventDiscount, String> {

    public ComboGroupIdStringFunction() {

    }

    @Override
    @Nullable
    public String apply(@Nullable final ItemSaleEventDiscount discount) {
        // Null when the discount or its group id is absent, so format() is only called on a
        // present id.
        return (discount != null && discount.getComboGroupId() != null) ? discount.getComboGroupId().format() : null;
    }

}
