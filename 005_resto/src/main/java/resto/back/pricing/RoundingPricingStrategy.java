/*
 * Wraps another pricing strategy with an optional rounding rule, so strategies can nest; the class
 * holds the two parts and exposes them through getters, with no price logic of its own.
 */
package resto.back.pricing;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.menu.RoundRule;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * The price of another strategy, rounded by a rule.
 */
@DataClass
public class RoundingPricingStrategy extends PricingStrategy {

    @NotNull
    private PricingStrategy baseStrategy;

    @Nullable
    private RoundRule roundRule;

    /**
     * Leaves baseStrategy null despite its not-null mark, so getBaseStrategy returns null until
     * the field is filled by other means.
     */
    @SuppressWarnings("ConstantConditions")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected RoundingPricingStrategy() {
        baseStrategy = null;
    }

    public RoundingPricingStrategy(@NotNull PricingStrategy baseStrategy, @Nullable RoundRule roundRule) {
        this.baseStrategy = baseStrategy;
        this.roundRule = roundRule;
    }

    @NotNull
    public PricingStrategy getBaseStrategy() {
        return baseStrategy;
    }

    @Nullable
    public RoundRule getRoundRule() {
        return roundRule;
    }
}
