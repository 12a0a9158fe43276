package resto.utils.math;

import org.jetbrains.annotations.NotNull;

/**
 * A named math strategy whose rules can be replaced while the server runs (the money precision is
 * a setting); every call goes to the strategy current at that moment.
 *
 * @param <T> number type
 * @param <S> type of the strategies it switches between
 */
public class DynamicMathStrategy<T extends Number, S extends MathStrategy<T>> implements MathStrategy<T> {

    /**
     * Money is printed with two decimal places (DecimalUtils.MONEY_FORMAT, formatSum), so that is
     * the precision used until another strategy is set.
     */
    private static final int DEFAULT_SCALE = 2;

    @NotNull
    private final String name;

    /**
     * Volatile, so a strategy set on one thread is seen by calls on other threads without locking.
     */
    @NotNull
    private volatile S strategy;

    /**
     * Starts with {@code new BigDecimalMathStrategy(2)}, so it is meant for BigDecimal, the only
     * number type it is used with.
     */
    @SuppressWarnings("unchecked")
    public DynamicMathStrategy(@NotNull String name) {
        this.name = name;
        // Under erasure the cast is not checked here. If S is not compatible with
        // BigDecimalMathStrategy, getStrategy throws ClassCastException at the caller until
        // setStrategy replaces the strategy.
        this.strategy = (S) new BigDecimalMathStrategy(DEFAULT_SCALE);
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public S getStrategy() {
        return strategy;
    }

    /**
     * Replaces the strategy for all later calls, from any thread.
     */
    public void setStrategy(@NotNull S strategy) {
        this.strategy = strategy;
    }

    @NotNull
    @Override
    public T round(@NotNull T amount) {
        // Each call reads the field once, so a single operation uses one strategy. A multiply
        // followed by a round may still use two different ones.
        return strategy.round(amount);
    }

    @NotNull
    @Override
    public T divide(@NotNull T dividend, @NotNull T divisor) {
        return strategy.divide(dividend, divisor);
    }

    @NotNull
    @Override
    public T multiply(@NotNull T multiplicand, @NotNull T multiplier) {
        return strategy.multiply(multiplicand, multiplier);
    }

    @Override
    public boolean areEqual(T object1, T object2) {
        return strategy.areEqual(object1, object2);
    }
}
