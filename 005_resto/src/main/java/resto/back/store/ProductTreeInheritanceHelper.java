package resto.back.store;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Gives products the values of their groups: a field of a product that still holds its default
 * value takes the value of the nearest group above it that holds another one.
 */
public class ProductTreeInheritanceHelper {

    /** The fields inherited, by name, with the value that counts as not set. */
    @NotNull
    private final Map<String, Object> fieldDefaults;

    public ProductTreeInheritanceHelper(@NotNull Map<String, Object> fieldDefaults) {
        this.fieldDefaults = fieldDefaults;
    }

    /**
     * Sets each inherited field that holds its default on the entities to the value of their
     * nearest group that holds another one. Fields the entity or the groups lack are skipped.
     */
    public void inheritValuesIfDefault(@NotNull Collection<? extends ProductTreeEntity> entities) {
        for (ProductTreeEntity entity : entities) {
            for (Map.Entry<String, Object> fieldDefault : fieldDefaults.entrySet()) {
                // Looked up by name through the superclasses; a product class without the field is
                // skipped.
                Field field = findField(entity.getClass(), fieldDefault.getKey());
                // Only a field still holding its default is filled, and a value already set is
                // kept. Objects.equals lets a null default match a null field.
                if (field == null || !Objects.equals(get(field, entity), fieldDefault.getValue())) {
                    continue;
                }
                // Climbs from the direct parent upwards, and the first group with a non-default
                // value wins. For example: product 0, parent 0, grandparent 5, default 0 gives the
                // product 5.
                for (ProductGroup group = entity.getParent(); group != null; group = group.getParent()) {
                    Field groupField = findField(group.getClass(), fieldDefault.getKey());
                    // Stops at the first group that lacks the field or declares it with another
                    // type, so set() below never gets a value of a foreign type.
                    if (groupField == null || !groupField.getType().equals(field.getType())) {
                        break;
                    }
                    Object value = get(groupField, group);
                    if (!Objects.equals(value, fieldDefault.getValue())) {
                        // The write is wrapped in updating()/update() like any other change of the
                        // entity.
                        entity.updating();
                        set(field, entity, value);
                        entity.update();
                        break;
                    }
                }
            }
        }
    }

    private static Field findField(@NotNull Class<?> cls, @NotNull String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                // Lets private fields be read and written by get() and set().
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class in the chain declares the name.
        return null;
    }

    private static Object get(@NotNull Field field, @NotNull Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            // Fields come from findField, which made them accessible, so this is not expected and
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static void set(@NotNull Field field, @NotNull Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
