/*
 * Carries the weight read from scales as a successful agent result, built through the no-argument
 * constructor.
 */
package resto.front.scale;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.devices.agent.AgentOkResult;

/**
 * Вес, измеренный весами.
 */
@DataClass
public class ScaleWeightResult extends AgentOkResult {

    /**
     * Starts at zero, so it is never null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal weight = BigDecimal.ZERO;

    @ConstructorWithoutArgs(publicInSharp = true)
    public ScaleWeightResult() {
    }
}
