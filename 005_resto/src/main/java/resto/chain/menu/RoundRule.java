/*
 * Holds a rounding rule as two optional values, a mode and a precision, set once through the
 * constructor and only read afterwards.
 */
package resto.chain.menu;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Rounding of prices: the mode and the precision (for example 0.01 or 10).
 */
@DataClass
public class RoundRule {

    @Nullable
    private RoundMode roundMode;

    /**
     * Either value may be null. Nothing here checks that the precision is positive or applies the
     * rounding.
     */
    @Nullable
    private BigDecimal precision;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected RoundRule() {
    }

    public RoundRule(@Nullable RoundMode roundMode, @Nullable BigDecimal precision) {
        this.roundMode = roundMode;
        this.precision = precision;
    }

    @Nullable
    public RoundMode getRoundMode() {
        return roundMode;
    }

    @Nullable
    public BigDecimal getPrecision() {
        return precision;
    }
}
