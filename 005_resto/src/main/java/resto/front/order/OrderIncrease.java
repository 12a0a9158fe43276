/*
 * An increase on an order, made from a DiscountCardType whose percent it stores as a non-negative
 * value, together with who granted it. The static apply adds a percent of a sum to that sum.
 */
package resto.front.order;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.front.card.AuthData;
import resto.front.card.DiscountCardType;

/**
 * Надбавка на заказ: процент типа надбавки.
 */
@DataClassEntityField
public class OrderIncrease extends OrderSumCorrection {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /** Кто дал надбавку. */
    @DefaultNull
    @Nullable
    private AuthData auth;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected OrderIncrease() {
    }

    public OrderIncrease(@NotNull DiscountCardType type, @Nullable AuthData auth, @NotNull String visibleName) {
        // abs() stores a type percent of -10 as 10, so the increase is positive whichever sign the
        // type uses. A null percent stays null.
        super(type, type.getPercent() == null ? null : type.getPercent().abs(), visibleName);
        this.auth = auth;
    }

    /**
     * Применяет к сумме надбавку в процентах: 1000 с надбавкой 10 даёт 1100.
     */
    @NotNull
    public static BigDecimal apply(@NotNull BigDecimal sum, @NotNull BigDecimal percent) {
        // Dividing by 100 always terminates, so divide needs no rounding mode. The scale grows:
        // 1000 × 10 / 100 gives 100, plus 1000 is 1100.
        return sum.add(sum.multiply(percent).divide(HUNDRED));
    }
}
