package resto.incentive;

import java.math.BigDecimal;

import resto.db.DataClass;

/**
 * A step of the compensation of an incentive program: from the amount sold, the value paid.
 */
@DataClass
public class AmountPercent {
    /**
     * The only constructor sets nothing, so both values stay null until filled otherwise.
     */
    private BigDecimal amount;
    private BigDecimal value;

    protected AmountPercent() {
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public BigDecimal getValue() {
        return value;
    }
}
