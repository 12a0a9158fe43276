package resto.index;

import com.google.common.base.Function;

/**
 * Функция, всегда возвращающая константное значение
 *
 * @param <X> the type of the input to the function
 * @param <T> the type of the result of the function
 */
@SuppressWarnings({"ReturnOfNull"})
public final class ConstantFunction<X, T> implements Function<X, T> {
    public static <X, T> ConstantFunction<X, T> create(T constantValue) {
        return new ConstantFunction<X, T>(constantValue);
    }
    
    // Any value is accepted, null included. apply then returns it for every input, including null.
    public ConstantFunction(T constantValue) {
        this.constantValue = constantValue;
    }

    @Override
    public T apply(X input) {
        return constantValue;
    }

    private final T constantValue;

}
