/*
 * Describes a pricing rule that adds a fixed amount, delta, to the usual price. Delta starts at
 * zero, and the no-argument constructor keeps that value until the field is filled.
 */
package resto.back.pricing;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * The usual price plus a fixed amount.
 */
@DataClass
public class AbsoluteValuePricingStrategy extends PricingStrategy {

    @NotNull
    private BigDecimal delta = BigDecimal.ZERO;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected AbsoluteValuePricingStrategy() {
    }

    public AbsoluteValuePricingStrategy(@NotNull BigDecimal delta) {
        this.delta = delta;
    }

    @NotNull
    public BigDecimal getDelta() {
        return delta;
    }
}
