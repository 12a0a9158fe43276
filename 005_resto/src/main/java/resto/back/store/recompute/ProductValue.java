/*
 * Carries a product amount, its cost sum and the VAT part of that sum as one immutable value, so
 * they can be added, subtracted and scaled together. VECTOR_SPACE does each operation part by part
 * and returns a new value; negate delegates to it. FIFOAccountingMethodProcessor builds such
 * values for the share of an income that a write-off used up. For example, 4 units taken from an
 * income of 10 units with sum 50 give a sum of 50 × 4 / 10 = 20.
 */
package resto.back.store.recompute;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.utils.DecimalUtils;
import resto.utils.DecimalVectorSpace;

/**
 * A quantity of a product together with its cost and the VAT part of the cost.
 */
public class ProductValue {

    /** Adds, subtracts and scales the parts of values one by one. */
    public static final DecimalVectorSpace<ProductValue> VECTOR_SPACE = new DecimalVectorSpace<ProductValue>() {
        @NotNull
        @Override
        public ProductValue createZero() {
            return new ProductValue(BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        // A value is zero only when all three parts have signum 0. So 0.00 counts as zero, but a
        // value with amount 0 and a nonzero sum does not.
        @Override
        public boolean isZero(ProductValue value) {
            return value.sum.signum() == 0 && value.amount.signum() == 0 && value.sumNds.signum() == 0;
        }

        @Override
        public int computeHashCode(ProductValue value) {
            // Keep this in step with areEqual, which compares the same three parts through
            // DecimalUtils.
            return Objects.hash(DecimalUtils.hashCode(value.sum), DecimalUtils.hashCode(value.amount),
                    DecimalUtils.hashCode(value.sumNds));
        }

        @Override
        public boolean areEqual(ProductValue value1, ProductValue value2) {
            return DecimalUtils.areEqual(value1.sum, value2.sum) && DecimalUtils.areEqual(value1.amount, value2.amount)
                    && DecimalUtils.areEqual(value1.sumNds, value2.sumNds);
        }

        @Override
        public ProductValue add(ProductValue value1, ProductValue value2) {
            return new ProductValue(value1.sum.add(value2.sum), value1.amount.add(value2.amount),
                    value1.sumNds.add(value2.sumNds));
        }

        @Override
        public ProductValue subtract(ProductValue minuend, ProductValue subtrahend) {
            // Subtraction adds the negated subtrahend. With parts in the order sum, amount, VAT,
            // (10, 2, 1) − (4, 1, 0) = (6, 1, 1).
            return add(minuend, negate(subtrahend));
        }

        @Override
        public ProductValue negate(ProductValue value) {
            return new ProductValue(value.sum.negate(), value.amount.negate(), value.sumNds.negate());
        }

        @Override
        public ProductValue multiply(ProductValue vector, BigDecimal scalar) {
            return new ProductValue(vector.sum.multiply(scalar), vector.amount.multiply(scalar),
                    vector.sumNds.multiply(scalar));
        }
    };

    @NotNull
    private final BigDecimal sum;
    @NotNull
    private final BigDecimal amount;
    @NotNull
    private final BigDecimal sumNds;

    public ProductValue(@NotNull BigDecimal sum, @NotNull BigDecimal amount, @NotNull BigDecimal sumNds) {
        this.sum = sum;
        this.amount = amount;
        this.sumNds = sumNds;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @NotNull
    public BigDecimal getSumNds() {
        return sumNds;
    }

    /** Each part multiplied by the same part of the multiplier. */
    @NotNull
    public ProductValue multiply(@NotNull ProductValue multiplier) {
        // VECTOR_SPACE.multiply scales every part by one number, while this method multiplies part
        // by part: (10, 2, 1) times (0.5, 3, 2) gives (5, 6, 2).
        return new ProductValue(sum.multiply(multiplier.sum), amount.multiply(multiplier.amount),
                sumNds.multiply(multiplier.sumNds));
    }

    /** The value with the sum, amount and VAT negated. */
    @NotNull
    public ProductValue negate() {
        return VECTOR_SPACE.negate(this);
    }
}
