/*
 * Reads the combo amount of an item sale discount for reports.
 */
package resto.back.reports.olap.functions.combo;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

public class ComboAmountFunction implements Function<ItemSaleEventDiscount, Integer> {

    public ComboAmountFunction() {
    }

    @Override
    public Integer apply(@Nullable final ItemSaleEventDiscount discount) {
        // A missing discount gives 0 rather than null.
        return (discount != null) ? discount.getComboAmount() : 0;
    }
}
