package resto;

import java.lang.reflect.Method;

import org.jetbrains.annotations.NotNull;

import resto.db.Entity;
import resto.utils.collect.IdentityHashSet;
import resto.validate.ValidationInfo;
import resto.validate.ValidationProvider;

/**
 * Test double: the project has no ValidationProvider implementation; this one finds no errors.
 */
public class AcceptAllValidation implements ValidationProvider {
    @Override
    public void validate(@NotNull Object entity) {
    }

    @Override
    public void validate(@NotNull String[] fieldNames, @NotNull Object[] values) {
    }

    @Override
    public void validate(@NotNull Object entity, @NotNull ValidationInfo info) {
    }

    @Override
    public void validate(@NotNull Object entity, @NotNull ValidationInfo info, IdentityHashSet<Entity> entities) {
    }

    @Override
    public Method getValidatableExecutorMethod() {
        return null;
    }
}
