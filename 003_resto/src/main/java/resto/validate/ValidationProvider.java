package resto.validate;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

import resto.db.Entity;
import resto.utils.collect.IdentityHashSet;

public interface ValidationProvider {
    /**
     * Валидация бросает exception перед первой найденной ошибкой.
     */
    void validate(@NotNull Object entity) throws ValidationException;

    /**
     * Валидация бросает exception перед первой найденной ошибкой.
     */
    void validate(@NotNull String fieldNames[], @NotNull Object[] values) throws ValidationException;

    /**
     * Валидация копит ошибки.
     */
    void validate(@NotNull Object entity, @NotNull ValidationInfo info);

    /**
     * The entities set is identity-based, so equal but distinct objects are tracked separately.
     */
    void validate(@NotNull Object entity, @NotNull ValidationInfo info, IdentityHashSet<Entity> entities);

    /**
     * Used by SimpleValidationInfo.getErrors to shorten stack traces in accumulated errors.
     */
    Method getValidatableExecutorMethod();
}
