package resto.utils.math;

import org.jetbrains.annotations.NotNull;

/**
 * Interface that encapsulates rounding + scaling (divide and multiply) operations
 * for a given number type T.
 */
public interface MathStrategy<T extends Number> {

    /**
     * Rounds the given {@code amount} to the required precision.
     * Returns the new rounded value. Round-mode and number precision
     * are the responsibility of the implementation.
     */
    @NotNull
    T round(@NotNull T amount);

    /**
     * Returns the result of {@code dividend} / {@code divisor}. Rounding, if needed, is handled
     * by the implementation.
     */
    @NotNull
    T divide(@NotNull T dividend, @NotNull T divisor);

    /**
     * Multiplies two numbers (of type T) and returns the result.
     */
    @NotNull
    T multiply(@NotNull T multiplicand, @NotNull T multiplier);

    /**
     * Equality as decided by the strategy, which may be looser than equals, for example by
     * ignoring digits beyond its precision.
     */
    boolean areEqual(T object1, T object2);

}
