/*
 * Wraps a BigDecimal together with an "evaluative" flag and keeps both fixed once built, so every
 * arithmetic call returns a new instance. The flag spreads through arithmetic: add and subtract
 * mark the result evaluative if either operand is, while multiply and negate keep the receiver's
 * flag. Equality and hashing both use the flag and the DecimalUtils comparison, and toString marks
 * evaluative values with a trailing star. Shared zero constants serve getZero and the
 * null-tolerant conversion function.
 */
package resto.utils;

import com.google.common.base.Function;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * BigDecimal value which can be evaluative or regular.
 */
@DataClass
public class EvaluableDecimalValue {
    public final static EvaluableDecimalValue ZERO = new EvaluableDecimalValue(BigDecimal.ZERO, false);
    public final static EvaluableDecimalValue EVAL_ZERO = new EvaluableDecimalValue(BigDecimal.ZERO, true);

    /**
     * Conversion for Guava transforms: a null input maps to the shared non-evaluative ZERO instead
     * of failing, and any other value becomes a non-evaluative wrapper.
     */
    public final static Function<BigDecimal, EvaluableDecimalValue> FUNCTION_FROM_DECIMAL = new Function<BigDecimal, EvaluableDecimalValue>() {
        @Override
        public EvaluableDecimalValue apply(BigDecimal input) {
            return input != null ? new EvaluableDecimalValue(input) : ZERO;
        }
    };

    private final BigDecimal value;
    private final boolean evaluative;

    private final static String POSTFIX = "*";

    /**
     * The no-argument form required by the annotation yields a non-evaluative zero.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EvaluableDecimalValue() {
        this(BigDecimal.ZERO);
    }

    public EvaluableDecimalValue(BigDecimal value) {
        this(value, false);
    }

    public EvaluableDecimalValue(@NotNull BigDecimal value, boolean evaluative) {
        this.value = value;
        this.evaluative = evaluative;
    }

    public EvaluableDecimalValue(int value, boolean evaluative) {
        this(new BigDecimal(value), evaluative);
    }

    public EvaluableDecimalValue(int value) {
        this(new BigDecimal(value));
    }

    public boolean isEvaluative() {
        return evaluative;
    }

    public BigDecimal toBigDecimal() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also makes a null argument return false, which areEqual below relies
        // on.
        if (!(o instanceof EvaluableDecimalValue)) return false;

        EvaluableDecimalValue that = (EvaluableDecimalValue) o;

        // Two values are equal only when the flags match, so 5 and 5* differ.
        return evaluative == that.evaluative && DecimalUtils.areEqual(value, that.value);
    }

    @Override
    public int hashCode() {
        // Hashing must use DecimalUtils.hashCode so that it agrees with DecimalUtils.areEqual in
        // equals; any change to one needs the same change to the other.
        return 31 * DecimalUtils.hashCode(value) + (evaluative ? 1 : 0);
    }

    @Override
    public String toString() {
        String valueStr = value.toString();
        // For example, 12.5 marked evaluative prints as "12.5*".
        return evaluative ? valueStr + POSTFIX : valueStr;
    }

    public EvaluableDecimalValue add(EvaluableDecimalValue item) {
        // The flags are combined with OR: 2 + 3* gives 5*.
        return new EvaluableDecimalValue(value.add(item.value), evaluative || item.evaluative);
    }

    public EvaluableDecimalValue multiply(BigDecimal multiplier) {
        // The multiplier is a plain BigDecimal, so the receiver's flag carries over unchanged.
        return new EvaluableDecimalValue(value.multiply(multiplier), evaluative);
    }

    public EvaluableDecimalValue negate() {
        return new EvaluableDecimalValue(value.negate(), evaluative);
    }

    public EvaluableDecimalValue subtract(EvaluableDecimalValue item) {
        // The flags combine as in add, so 10* - 4 gives 6*.
        return new EvaluableDecimalValue(value.subtract(item.value), evaluative || item.evaluative);
    }

    /**
     * Null-safe comparison: two nulls are equal, and a null on only one side is unequal.
     */
    public static boolean areEqual(EvaluableDecimalValue e1, EvaluableDecimalValue e2) {
        if (e1 == null) {
            return e2 == null;
        }

        return e1.equals(e2);
    }

    public static EvaluableDecimalValue getZero(boolean evaluable) {
        return evaluable ? EVAL_ZERO : ZERO;
    }
}
