/*
 * Gives the name of an item sale discount's combo size.
 */
package resto.back.reports.olap.functions.combo;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

public class ComboSizeNameFunction  implements Function<ItemSaleEventDiscount, String> {

    public ComboSizeNameFunction() {

    }

    @Override
    @Nullable
    public String apply(@Nullable final ItemSaleEventDiscount discount) {
        // Null when the discount or its combo size is absent; otherwise the size's name as stored.
        return (discount != null && discount.getComboSize() != null) ? discount.getComboSize().getName() : null;
    }

}
