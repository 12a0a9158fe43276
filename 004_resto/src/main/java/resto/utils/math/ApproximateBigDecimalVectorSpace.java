/*
 * Treats BigDecimal as a vector space whose arithmetic is exact but whose zero test and equality
 * ignore digits past equalityScale. Hash codes are taken at the coarser hashCodeScale, so values
 * that equality may treat as the same are grouped into the same hash more often.
 */
package resto.utils.math;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.utils.DecimalUtils;
import resto.utils.DecimalVectorSpace;

public class ApproximateBigDecimalVectorSpace implements DecimalVectorSpace<BigDecimal> {

    private final int equalityScale, hashCodeScale;

    public ApproximateBigDecimalVectorSpace(int equalityScale, int hashCodeScale) {
        // Both scales must be non-negative, and equalityScale must be strictly greater. For
        // example, (9, 4) is accepted, while (4, 4) and (3, 4) throw.
        if(equalityScale <= hashCodeScale || equalityScale < 0 || hashCodeScale < 0) {
            throw new IllegalArgumentException(
                    String.format("Scales must be positive and hashCodeScale (%d) must be less than equalityScale (%d)",
                    hashCodeScale, equalityScale));
        }
        this.equalityScale = equalityScale;
        this.hashCodeScale = hashCodeScale;
    }

    @Override
    public BigDecimal multiply(BigDecimal multiplicand, BigDecimal multiplier) {
        return multiplicand.multiply(multiplier);
    }

    @NotNull
    @Override
    public BigDecimal createZero() {
        return BigDecimal.ZERO;
    }

    @Override
    public boolean isZero(BigDecimal value) {
        // Rounds half up to equalityScale before testing the sign. With equalityScale 2, 0.004
        // rounds to 0.00 and counts as zero, while 0.005 rounds to 0.01 and does not.
        return value.abs().setScale(equalityScale, BigDecimal.ROUND_HALF_UP).signum() == 0;
    }

    @Override
    public BigDecimal add(BigDecimal item1, BigDecimal item2) {
        return item1.add(item2);
    }

    @Override
    public BigDecimal subtract(BigDecimal item1, BigDecimal item2) {
        return item1.subtract(item2);
    }

    @Override
    public BigDecimal negate(BigDecimal value) {
        return value.negate();
    }

    @Override
    public int computeHashCode(BigDecimal object) {
        // With hashCodeScale 2, 1.2341 and 1.2349 both round to 1.23 and so get the same hash.
        return DecimalUtils.hashCode(object.setScale(hashCodeScale, BigDecimal.ROUND_HALF_UP));
    }

    @Override
    public boolean areEqual(BigDecimal item1, BigDecimal item2) {
        return DecimalUtils.areEqual(item1, item2, equalityScale);
    }
}
