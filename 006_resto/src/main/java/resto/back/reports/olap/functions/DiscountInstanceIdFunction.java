/*
 * Returns the discount event id of an item's discount, using Guid.EMPTY instead of null when no
 * discount is present.
 */
package resto.back.reports.olap.functions;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.front.order.discount.ItemSaleEventDiscount;

public class DiscountInstanceIdFunction implements Function<ItemSaleEventDiscount, Guid> {
    @Override
    public Guid apply(@Nullable ItemSaleEventDiscount discount) {
        return discount == null ? Guid.EMPTY : discount.getDiscountEventId();
    }
}
