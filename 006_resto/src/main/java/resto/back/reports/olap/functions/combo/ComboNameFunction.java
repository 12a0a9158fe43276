/*
 * Gives the combo name of an item sale discount.
 */
package resto.back.reports.olap.functions.combo;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

public class ComboNameFunction implements Function<ItemSaleEventDiscount, String> {

    public ComboNameFunction() {

    }

    @Override
    @Nullable
    public String apply(@Nullable final ItemSaleEventDiscount discount) {
        // A missing discount gives null; otherwise the stored name is returned as is, null
        // included.
        return (discount != null && discount.getComboName() != null) ? discount.getComboName() : null;
    }

}
