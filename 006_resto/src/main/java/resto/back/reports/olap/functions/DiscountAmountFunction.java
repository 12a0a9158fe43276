package resto.back.reports.olap.functions;

import java.math.BigDecimal;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

/**
 * Возвращает количество блюда, к которому применена скидка,
 * или ноль, если скидки нет.
 */
public class DiscountAmountFunction implements Function<ItemSaleEventDiscount, BigDecimal>{
    @Override
    public BigDecimal apply(@Nullable ItemSaleEventDiscount discount) {
        // A missing discount counts as zero dish amount, so sums over rows without a discount
        // still work.
        return discount == null ? BigDecimal.ZERO : discount.getDishAmount();
    }
}
