/*
 * Gives the id of an item sale discount's combo size as formatted text.
 */
package resto.back.reports.olap.functions.combo;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

public class ComboSizeIdStringFunction  implements Function<ItemSaleEventDiscount, String> {

    public ComboSizeIdStringFunction() {

    }

    @Override
    @Nullable
    public String apply(@Nullable final ItemSaleEventDiscount discount) {
        // Null when the discount or its combo size is absent; otherwise the size's id is
        // formatted.
        return (discount != null && discount.getComboSize() != null) ? discount.getComboSize().getId().format() : null;
    }

}
