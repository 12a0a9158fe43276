/*
 * Reads and writes one named field of a ProductTreeEntity by reflection. It looks the field up in
 * the entity's runtime class and then in each superclass in turn. When fillBySetter is set,
 * setValue instead finds a set method named after the field that takes the field's declared type,
 * and invokes it. getValue reads the field directly in both modes. Nothing is cached, so every
 * call repeats the lookups. Reflection failures are rethrown as RestoException, naming the field
 * and the entity.
 */
package resto.back.store;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;

/**
 * Names one field of the product tree entities whose value a group passes on to its children.
 * The value is read from the field itself; it is written either straight into the field (the
 * caller then brackets the change with updating()/update()) or through the field's setter, which
 * records the change by itself.
 */
@DataClass
public class ProductGroupChildrenFillInfo {

    /**
     * Empty only after the argument-free constructor; findSetter reads its first character, so a
     * real name must not be empty.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String fieldName = "";

    /**
     * False by default, which means values are assigned straight to the field.
     */
    @DefaultBool(false)
    private boolean fillBySetter;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductGroupChildrenFillInfo() {
    }

    public ProductGroupChildrenFillInfo(@org.jetbrains.annotations.NotNull String fieldName, boolean fillBySetter) {
        this.fieldName = fieldName;
        this.fillBySetter = fillBySetter;
    }

    @org.jetbrains.annotations.NotNull
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Always the opposite of isFillBySetter, so exactly one of the two modes holds.
     */
    public boolean isFillByField() {
        return !fillBySetter;
    }

    public boolean isFillBySetter() {
        return fillBySetter;
    }

    @Nullable
    public Object getValue(@org.jetbrains.annotations.NotNull ProductTreeEntity entity) {
        Field field = findField(entity.getClass());
        try {
            // For a primitive field, Field.get returns the boxed value.
            return field.get(entity);
        } catch (IllegalAccessException e) {
            throw RestoException.wrap(e).format("Cannot read field %s of %s", fieldName, entity);
        }
    }

    public void setValue(@org.jetbrains.annotations.NotNull ProductTreeEntity entity, @Nullable Object value) {
        Field field = findField(entity.getClass());
        try {
            if (fillBySetter) {
                // The setter is matched by the field's declared type, so an overload with a
                // different parameter type is not used; an exception thrown inside the setter
                // arrives as InvocationTargetException and is wrapped below.
                findSetter(entity.getClass(), field.getType()).invoke(entity, value);
            } else {
                field.set(entity, value);
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw RestoException.wrap(e).format("Cannot set field %s of %s", fieldName, entity);
        }
    }

    @org.jetbrains.annotations.NotNull
    private Field findField(@org.jetbrains.annotations.NotNull Class<?> cls) {
        // getDeclaredField only sees members declared in that very class, hence the walk up to
        // Object; if a name is shadowed, the most derived declaration wins.
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                // Lets private fields be read and written.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field.
        throw RestoException.format("Field %s not found in %s", fieldName, cls.getName());
    }

    @org.jetbrains.annotations.NotNull
    private Method findSetter(@org.jetbrains.annotations.NotNull Class<?> cls, @org.jetbrains.annotations.NotNull Class<?> valueType) {
        // For example, fieldName "unit" gives "setUnit".
        String setterName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method setter = c.getDeclaredMethod(setterName, valueType);
                setter.setAccessible(true);
                return setter;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw RestoException.format("Setter %s(%s) not found in %s", setterName, valueType.getName(), cls.getName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProductGroupChildrenFillInfo that = (ProductGroupChildrenFillInfo) o;
        // Both the name and the mode must match, which is consistent with hashCode below.
        return fillBySetter == that.fillBySetter && fieldName.equals(that.fieldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, fillBySetter);
    }
}
