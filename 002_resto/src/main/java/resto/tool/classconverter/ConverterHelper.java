/*
 * Reflection helpers that decide which fields of a class are persisted, passed to a constructor,
 * required or left out of generated source. getPersistedFields is the base filter, keeping
 * non-static, non-synthetic fields without Transient, and isSimpleEnum and getConstructorFields
 * build on it. getConstructorFields collects superclass fields before the class's own and stores
 * each result in a shared static map that is never cleared.
 */
package resto.tool.classconverter;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;

import resto.db.ConverterProperties;
import resto.db.DefaultBool;
import resto.db.DefaultNumber;
import resto.db.DefaultString;
import resto.db.metadata.ClassMetaData;
import resto.localization.enums.LocalizableEnum;
import resto.utils.reflect.ReflectionUtil;

public class ConverterHelper {
    /**
     * Cache keyed by class. The stored list is returned itself, so every caller gets the same list
     * instance.
     */
    private static final Map<Class<?>, List<Field>> CONSTRUCTOR_FIELDS = Maps.newHashMap();

    private ConverterHelper() {}

    /**
     * Enum constants are static, so getPersistedFields ignores them; an enum counts as simple only
     * with no instance fields and no LocalizableEnum.
     */
    public static boolean isSimpleEnum(@NotNull Class<?> cls) {
        return cls.isEnum() && getPersistedFields(cls).isEmpty() && !LocalizableEnum.class.isAssignableFrom(cls);
    }

    /**
     * Возвращает список полей, значения которых необходимо сохранить в БД.
     */
    @NotNull
    public static List<Field> getPersistedFields(@NotNull Class<?> cls) {
        List<Field> fields = Lists.newArrayList();
        for (Field field : cls.getDeclaredFields()) {
            // Static fields, including enum constants, carry no per-instance value to store.
            if ((field.getModifiers() & Modifier.STATIC) != 0) continue;
            if (field.isAnnotationPresent(Transient.class)) continue;
            if (field.isSynthetic()) continue;
            fields.add(field);
        }
        return fields;
    }

    /**
     * Возвращает список полей, значения которых необходимо передать в конструктор класса.
     */
    @NotNull
    public static List<Field> getConstructorFields(@NotNull Class<?> cls) {
        if (CONSTRUCTOR_FIELDS.containsKey(cls)) {
            return CONSTRUCTOR_FIELDS.get(cls);
        }
        List<Field> fields = Lists.newArrayList();
        // Recursion stops at Object or where getSuperclass returns null, as for interfaces.
        if (cls.getSuperclass() != null && cls.getSuperclass() != Object.class) {
            fields.addAll(getConstructorFields(cls.getSuperclass()));
        }
        for (Field field : getPersistedFields(cls)) {
            ConverterProperties p = field.getAnnotation(ConverterProperties.class);
            // Dropped whenever no constructor argument is wanted. Any other annotated field
            // falls through to the checks below.
            if (p != null && !p.createConstructorArg()) {
                continue;
            }
            Class<?> fieldType = field.getType();
            // Collections and fields with a default value are never constructor arguments; for
            // example a List field is skipped while a plain String field without a default is
            // kept.
            if (!ReflectionUtil.isCollection(fieldType) && !ClassMetaData.hasDefaultValue(field)) {
                fields.add(field);
            }
        }
        CONSTRUCTOR_FIELDS.put(cls, fields);
        return fields;
    }

    /**
     * Возвращает признак того, что поле не нужно генерировать в исходном коде.
     */
    public static boolean isServerSideOnly(@NotNull Field persistedField) {
        ConverterProperties p = persistedField.getAnnotation(ConverterProperties.class);
        // All three generation flags must be off; a field without ConverterProperties is never
        // server-side only.
        return p != null && !p.createField() && !p.createGetter() && !p.createSetter();
    }

    /**
     * Возвращает признак того, является ли поле коллекцией только для чтения.
     */
    public static boolean isReadonlyCollection(@NotNull Field field) {
        // A collection counts as read-only only when ClassMetaData reports it as not null.
        return ReflectionUtil.isCollection(field.getType()) && ClassMetaData.isNotNull(field);
    }

    /**
     * Возвращает признак того, является ли поле обязательным.
     */
    public static boolean isRequiredField(@NotNull Field field) {
        // Any one of the three Default annotations makes the field optional.
        boolean hasDefaultValue = field.isAnnotationPresent(DefaultString.class) || field.isAnnotationPresent(DefaultNumber.class) || field.isAnnotationPresent(DefaultBool.class);
        // Required needs Hibernate's NotNull with no default and no read-only collection, so a
        // NotNull List field is not required.
        return !hasDefaultValue && !isReadonlyCollection(field) && field.isAnnotationPresent(org.hibernate.validator.NotNull.class);
    }
}
