/*
 * Describes a pricing rule that changes the usual price by a percent. The percent starts at zero,
 * and the no-argument constructor keeps that value until the field is filled.
 */
package resto.back.pricing;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * The usual price changed by a percent.
 */
@DataClass
public class PercentPricingStrategy extends PricingStrategy {

    @NotNull
    private BigDecimal percent = BigDecimal.ZERO;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected PercentPricingStrategy() {
    }

    public PercentPricingStrategy(@NotNull BigDecimal percent) {
        this.percent = percent;
    }

    @NotNull
    public BigDecimal getPercent() {
        return percent;
    }
}
