package resto.db;

import com.google.common.base.Function;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * ByValue странный класс - семантика такая, что ByValue не входит в граф
 * объектов, но деепклонируется вместе с ним. 
 *
 */
public class ByValue<T> extends BaseByValue<T> {
    
    public static <T> Function<ByValue<T>, T> unwrapFunction() {
        return new Function<ByValue<T>, T>() {
            @Override
            public T apply(ByValue<T> given) {
                // Null wrappers map to null, not to an exception, so the function can be used on
                // sparse collections.
                return (given != null) ? given.value() : null;
            }
        };
    }
    
    public ByValue(T value) {
        super(value);
    }

    @Contract("null -> null")
    @Nullable
    public static <T> ByValue<T> nullSafeWrap(@Nullable T value) {
        return value != null ? wrap(value) : null;
    }

    @NotNull
    public static <T> ByValue<T> wrap(@NotNull T value) {
        @NotNull ByValue byValue;
        byValue = new ByValue<>(value);
        return byValue;
    }

    @NotNull
    public static <T> ByValue<T> deepCloneAndWrap(T value) {
        @NotNull ByValue byValue;
        // Clones with the persisted-entity cutoff, as ByValue fields are cloned, keeping the same
        // guids (newGuids is false) and doing a full clone rather than only resolving references.
        byValue = new ByValue<>(XMLConverter.INSTANCE.deepClone(value,
                EntitiesCutoffStrategies.getByValuePersistedEntityStrategy(),
                false, false));
        return byValue;
    }    
    
    @Override
    @NotNull
    public T value() {
        return super.value();
    }
}
