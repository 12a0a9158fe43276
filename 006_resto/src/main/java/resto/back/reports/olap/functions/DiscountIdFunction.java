/*
 * Returns the id of an item's discount, or null when the item has no discount.
 */
package resto.back.reports.olap.functions;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.front.order.discount.ItemSaleEventDiscount;

public class DiscountIdFunction implements Function<ItemSaleEventDiscount, Guid> {
    @Override
    public @Nullable Guid apply(@Nullable ItemSaleEventDiscount discount) {
        return discount == null ? null : discount.getId();
    }
}
