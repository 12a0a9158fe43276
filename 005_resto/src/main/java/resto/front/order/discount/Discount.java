package resto.front.order.discount;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

/**
 * Скидка (или надбавка, если процент отрицательный) заказа.
 */
public abstract class Discount {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * Применяет к сумме скидку в процентах: 1000 со скидкой 10 даёт 900, с процентом -5 (надбавка) — 1050.
     */
    @NotNull
    public static BigDecimal apply(@NotNull BigDecimal sum, @NotNull BigDecimal percent) {
        // The result is not rounded: 12.34 with 7% gives 12.34 - 0.8638 = 11.4762. Dividing by 100
        // always terminates, so divide() does not throw.
        return sum.subtract(sum.multiply(percent).divide(HUNDRED));
    }
}
