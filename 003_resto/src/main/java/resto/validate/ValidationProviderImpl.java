/*
 * Checks objects with a cached org.hibernate.validator ClassValidator per class and, for
 * Validatable objects, with their own validate method, collecting messages in a ValidationInfo.
 * The throwing validate methods make a fresh SimpleValidationInfo, run the collecting checks and
 * throw ValidationException carrying only the first error. Validators are kept in a concurrent map
 * shared by all calls. The overload taking an IdentityHashSet lets a caller walking an object
 * graph check each entity instance once.
 */
package resto.validate;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.hibernate.validator.ClassValidator;
import org.hibernate.validator.InvalidValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.Entity;
import resto.utils.collect.IdentityHashSet;

/**
 * Checks objects against the constraints of their classes (org.hibernate.validator annotations:
 * {@code @NotNull}, {@code @Length}, ... and {@code @Valid} for nested objects) and, for
 * {@link Validatable} objects, against their own checks.
 */
public class ValidationProviderImpl implements ValidationProvider {

    private static final Method VALIDATABLE_EXECUTOR_METHOD;

    static {
        try {
            // The method is found once when the class loads; if it were missing, class
            // initialisation would fail with the rethrown exception.
            VALIDATABLE_EXECUTOR_METHOD = ValidationProviderImpl.class.getDeclaredMethod("executeValidatable", Validatable.class, ValidationInfo.class);
        } catch (NoSuchMethodException e) {
            throw RestoException.rethrow(e);
        }
    }

    /**
     * Building a class validator reads all annotations of the class, so each is built once.
     */
    private final Map<Class<?>, ClassValidator<Object>> classValidators = new ConcurrentHashMap<>();

    @Override
    public void validate(@NotNull Object entity) throws ValidationException {
        final SimpleValidationInfo info = new SimpleValidationInfo();
        validate(entity, info);
        // Every error is collected, but only the first one goes into the exception text.
        if (info.isError()) {
            throw new ValidationException(String.format("Validation of %s failed: %s", entity, info.getErrorsList().get(0)));
        }
    }

    /**
     * A collection, array or map value is checked element by element.
     */
    @Override
    public void validate(@NotNull String[] fieldNames, @NotNull Object[] values) throws ValidationException {
        // Each value gets a fresh info, so the loop stops at the first field with an error and
        // later fields go unchecked; fieldNames needs at least as many entries as values, or
        // indexing throws.
        for (int i = 0; i < values.length; i++) {
            final SimpleValidationInfo info = new SimpleValidationInfo();
            validateValue(values[i], new ChildValidationInfo(info, "%s: ", fieldNames[i]));
            if (info.isError()) {
                throw new ValidationException(info.getErrorsList().get(0));
            }
        }
    }

    @Override
    public void validate(@NotNull Object entity, @NotNull ValidationInfo info) {
        // Each invalid value becomes one message of path and text: path "name" with message "m"
        // gives "name m".
        for (InvalidValue invalidValue : getClassValidator(entity.getClass()).getInvalidValues(entity)) {
            info.error(String.format("%s %s", invalidValue.getPropertyPath(), invalidValue.getMessage()));
        }
        // The object's own checks run after the annotation checks, so their messages follow in
        // info.
        if (entity instanceof Validatable) {
            executeValidatable((Validatable) entity, info);
        }
    }

    /**
     * An entity already in the set is not checked again.
     */
    @Override
    public void validate(@NotNull Object entity, @NotNull ValidationInfo info, IdentityHashSet<Entity> entities) {
        // add returns false for an instance already in the set, so a shared or cyclic entity is
        // checked once; objects that are not entities are checked every time.
        if (entity instanceof Entity && !entities.add((Entity) entity)) {
            return;
        }
        validate(entity, info);
    }

    @Override
    public Method getValidatableExecutorMethod() {
        return VALIDATABLE_EXECUTOR_METHOD;
    }

    private void validateValue(@Nullable Object value, @NotNull ValidationInfo info) {
        // Null values and null elements are skipped, not reported as errors.
        if (value == null) {
            return;
        }
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                validateValue(element, info);
            }
        } else if (value instanceof Map) {
            // Only the map's values are checked; its keys are not.
            for (Object element : ((Map<?, ?>) value).values()) {
                validateValue(element, info);
            }
        } else if (value.getClass().isArray()) {
            // Primitive arrays such as int[] hold nothing to check and are skipped; object arrays
            // recurse element by element, nested arrays included.
            if (!value.getClass().getComponentType().isPrimitive()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    validateValue(Array.get(value, i), info);
                }
            }
        } else {
            validate(value, info);
        }
    }

    @SuppressWarnings("unchecked")
    @NotNull
    private ClassValidator<Object> getClassValidator(@NotNull Class<?> cls) {
        // computeIfAbsent builds the validator at most once per class, even when threads ask for
        // it together.
        return classValidators.computeIfAbsent(cls, key -> new ClassValidator<>((Class<Object>) key));
    }

    /**
     * The frame that stack traces of accumulated errors are shortened to.
     */
    private static void executeValidatable(@NotNull Validatable validatable, @NotNull ValidationInfo info) {
        validatable.validate(info);
    }
}
