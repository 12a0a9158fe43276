/*
 * Wraps a PersistedEntity in a ByValue subclass. Each factory call creates a new wrapper, and
 * nullSafeWrap returns null for null input instead of wrapping it.
 */
package resto.db;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Обёртка для {@link PersistedEntity}, сравниваемая по значению
 */
public class XmlCachedByValue<T extends PersistedEntity> extends ByValue<T> {
    public XmlCachedByValue(T value) {
        super(value);
    }

    @Contract("null -> null")
    @Nullable
    public static <T extends PersistedEntity> XmlCachedByValue<T> nullSafeWrap(@Nullable T value) {
        return value != null ? wrap(value) : null;
    }

    @NotNull
    public static <T extends PersistedEntity> XmlCachedByValue<T> wrap(@NotNull T value) {
        return new XmlCachedByValue<T>(value);
    }
}
