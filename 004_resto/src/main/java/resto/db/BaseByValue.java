/*
 * Holds one nullable value, fixed at construction, and makes equals, hashCode and toString depend
 * on that value and the concrete subclass.
 */
package resto.db;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Обёртка значения, сравниваемая по значению: две обёртки равны, если они одного класса и их
 * значения равны.
 */
@XMLConverterFactory(ByValueConverter.Factory.class)
public abstract class BaseByValue<T> {

    @Nullable
    private final T value;

    protected BaseByValue(@Nullable T value) {
        this.value = value;
    }

    @Nullable
    public T value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match rather than instanceof: two different subclasses holding equal values
        // are unequal, and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(value, ((BaseByValue<?>) o).value);
    }

    @Override
    public int hashCode() {
        // Hashes only the value, giving 0 for null, so equal wrappers always hash alike.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + value + "}";
    }
}
