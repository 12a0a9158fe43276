package resto.front.currency;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

/**
 * Sum in currency of one payment of an order: payments of different orders stay different even
 * when their sums are equal.
 */
public class SumInCurrencyPerOrder extends SumInCurrency {

    @Nullable
    private final Guid orderId;

    public SumInCurrencyPerOrder(@NotNull BigDecimal sum, @NotNull BigDecimal originalSum,
                                 @Nullable CurrencyEntity currency, @Nullable BigDecimal currencyRate,
                                 @Nullable Guid orderId) {
        super(sum, originalSum, currency, currencyRate);
        this.orderId = orderId;
    }

    @Nullable
    public Guid getOrderId() {
        return orderId;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has already checked that both objects are of the same class, so the cast
        // holds. Two null order ids are equal.
        return super.equals(o) && Objects.equals(orderId, ((SumInCurrencyPerOrder) o).orderId);
    }

    @Override
    public int hashCode() {
        // compareTo is inherited and ignores orderId, so payments of two orders with the same sums
        // compare as 0 even though they are not equal.
        return 31 * super.hashCode() + Objects.hashCode(orderId);
    }
}
