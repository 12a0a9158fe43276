/*
 * Group operations on T: zero, zero test, addition, subtraction and negation.
 */
package resto.utils;

import org.jetbrains.annotations.NotNull;

public interface AdditiveGroup<T> {
    @NotNull
    T createZero();

    boolean isZero(T value);

    T add(T value1, T value2);

    T subtract(T value1, T value2);

    T negate(T value);
}
