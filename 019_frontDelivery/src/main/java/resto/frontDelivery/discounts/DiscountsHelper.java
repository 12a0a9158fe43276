package resto.frontDelivery.discounts;

import java.math.BigDecimal;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.EntityManager;
import resto.front.card.DiscountCardType;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.utils.DecimalUtils;

/**
 * Sums of the discounts of delivery orders.
 */
public class DiscountsHelper {

    /**
     * Divisor that turns a percent into a fraction of the order sum.
     */
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private DiscountsHelper() {
    }

    /**
     * The sum of the discount (negative for an increase) on an order of the sum: the sum given for
     * it when there is one, else the percent of the discount type of the order sum, rounded as
     * money.
     */
    @Nullable
    public static BigDecimal calculateDiscountSumInternal(@NotNull EntityManager entityManager,
                                                          @NotNull DiscountCardType discountCardType,
                                                          @NotNull Collection<DeliveryOrderItemDto> items,
                                                          @Nullable BigDecimal discountOrIncreaseSum,
                                                          @NotNull BigDecimal orderSum) {
        // A sum given for the order always wins, even when the card type has no percent or the
        // order has no items.
        if (discountOrIncreaseSum != null) {
            return discountOrIncreaseSum;
        }
        // No percent or no items gives null (no discount), not zero.
        if (discountCardType.getPercent() == null || items.isEmpty()) {
            return null;
        }
        // For example, 1250 at 10 percent gives 1250 × 10 / 100 = 125, rounded as money.
        return DecimalUtils.MATH_MONEY_STRATEGY.round(
                DecimalUtils.MATH_MONEY_STRATEGY.divide(orderSum.multiply(discountCardType.getPercent()), HUNDRED));
    }
}
