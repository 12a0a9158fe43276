/*
 * Collects reflection data for a class once and caches it per class: getMetaData creates an
 * instance whose constructor walks the hierarchy from the topmost superclass down, makes every
 * non-static field accessible and sorts it into persistent, transient and @Updatable lists plus
 * name maps. shallowCopy uses those lists to copy field values between two objects of the class.
 * Methods with a given name are looked up lazily and cached per instance. The static default-value
 * helpers read field annotations, check the result against the field type and cache it per Field,
 * with sentinel objects marking null and absent defaults.
 */
package resto.db.metadata;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Transient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.DefaultString;
import resto.db.Entity;
import resto.db.TypesUtil;
import resto.db.Updatable;
import resto.utils.Exceptions;
import resto.utils.collect.CollectionsUtil;
import resto.utils.math.Decimal;
import resto.utils.reflect.ReflectionUtil;

/**
 * Метаданные, связанные с классом (полученные с помощью рефлексии)
 *
 */
public final class ClassMetaData<T> {

    /**
     * One instance per class; computeIfAbsent lets concurrent callers share the same instance.
     */
    private static final Map<Class<?>, ClassMetaData<?>> META_DATA_CACHE = new ConcurrentHashMap<>(100);
    /**
     * Per-field cache of raw defaults; ConcurrentHashMap rejects null values, so the two sentinels
     * below stand for an explicit null default and for no default.
     */
    private static final Map<Field, Object> DEFAULT_VALUE_CACHE = new ConcurrentHashMap<>();

    private static final ValueStub NULL_DEFAULT_VALUE = new ValueStub("NULL_DEFAULT_VALUE");
    private static final ValueStub NO_DEFAULT_VALUE = new ValueStub("NO_DEFAULT_VALUE");

    public static final Field ENTITY_ID_FIELD;

    static {
        try {
            ENTITY_ID_FIELD = Entity.class.getDeclaredField("id");
            ENTITY_ID_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            // невозможно
            throw RestoException.wrap(e).format("Impossible");
        }
    }

    /**
     * The cast matches because each cache entry is built from its own key class.
     */
    public static <T> ClassMetaData<T> getMetaData(final Class<T> cls) {
        ClassMetaData<?> meta = META_DATA_CACHE.computeIfAbsent(cls, klass -> new ClassMetaData<>(klass));
        return (ClassMetaData<T>) meta;
    }

    private final Class<T> cls;
    private final Constructor<T> constructor;
    private final Map<String, Field> fieldsByName = new LinkedHashMap<>();
    private final Map<String, Field> transientFieldsByName = new LinkedHashMap<>();
    private final List<Field> allFields;
    private final List<Field> fields;
    private final List<Field> transientFields;
    private final List<Field> updatableFields;
    // ConcurrentHashMap нужен, чтобы было безопасно использовать в нескольких транзакциях одновременно
    private final Map<String, List<Method>> methodsByName = new ConcurrentHashMap<>();

    private ClassMetaData(Class<T> cls) {
        if (cls.isInterface()) {
            throw Exceptions.illegalState("Class is interface: %s", cls);
        }
        this.cls = cls;
        Constructor<T> constructorObj;
        try {
            // Looks up the no-arg constructor of any visibility; when the class has none,
            // getConstructor returns null.
            constructorObj = cls.getDeclaredConstructor();
            constructorObj.setAccessible(true);
        } catch (NoSuchMethodException ignored) {
            constructorObj = null;
        }
        this.constructor = constructorObj;

        List<Class> superClasses = new ArrayList<>();
        Class base = this.cls;
        while (base != Object.class) {
            // Inserting at index 0 orders the list from the topmost superclass down; for C extends
            // B extends A it becomes [A, B, C], so inherited fields come first in every list.
            superClasses.add(0, base);
            base = base.getSuperclass();
        }

        List<Field> allFields = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        List<Field> transientFields = new ArrayList<>();
        List<Field> updatableFields = new ArrayList<>();
        for (Class<?> cls1 : superClasses) {
            for (Field field : cls1.getDeclaredFields()) {
                String fieldName = field.getName();
                //здесь пропускаем статические поля
                if ((field.getModifiers() & Modifier.STATIC) != 0) {
                    continue;
                }
                //все поля не статические, можно добавить
                field.setAccessible(true);
                allFields.add(field);

                // Updatable marking is independent of the transient split, so an @Updatable
                // transient field still takes part when shallowCopy copies only updatable fields.
                if (field.isAnnotationPresent(Updatable.class)) {
                    updatableFields.add(field);
                }

                if (field.isAnnotationPresent(Transient.class) || field.equals(ENTITY_ID_FIELD)) {
                    transientFieldsByName.put(fieldName, field);
                    transientFields.add(field);
                } else {
                    // If a subclass declares a field with the same name as a superclass field,
                    // both stay in the list but the map keeps the subclass one, since subclasses
                    // are visited later.
                    fieldsByName.put(fieldName, field);
                    fields.add(field);
                }
            }
        }
        this.fields = Collections.unmodifiableList(fields);
        this.transientFields = Collections.unmodifiableList(transientFields);
        this.updatableFields = Collections.unmodifiableList(updatableFields);
        this.allFields = Collections.unmodifiableList(allFields);
    }

    public List<Field> getUpdatableFields() {
        return updatableFields;
    }

    public List<Field> getAllFields() {
        return allFields;
    }

    public List<Field> getFields() {
        return fields;
    }

    public List<Field> getTransientFields() {
        return transientFields;
    }

    @NotNull
    public Field getAllFieldStrict(@NotNull String name) {
        Field field = getAllField(name);
        assertFieldExist(field, name);
        return field;
    }

    @Nullable
    public Field getAllField(@NotNull String name) {
        // Unlike getField, this also finds transient fields such as the entity id.
        return CollectionsUtil.firstNotNull(fieldsByName.get(name), transientFieldsByName.get(name));
    }

    @NotNull
    public Field getFieldStrict(@NotNull String name) {
        Field field = getField(name);
        assertFieldExist(field, name);
        return field;
    }

    @Nullable
    public Field getField(String name) {
        // Covers persistent fields only; the id field and @Transient fields return null here.
        return fieldsByName.get(name);
    }

    private void assertFieldExist(@Nullable Field field, @NotNull String name) {
        if (field == null) {
            throw RestoException.format("Field is not defined in class or any of its parent classes: %s.%s",
                    cls.getName(), name);
        }
    }

    public boolean isTransientField(Field field) {
        // Linear scan of the transient list by Field equality.
        return transientFields.contains(field);
    }

    public boolean hasUpdatableFields() {
        return !updatableFields.isEmpty();
    }

    public Constructor<T> getConstructor() {
        return this.constructor;
    }

    /**
     * Получить методы с указанным именем одним запросом (чтобы не пуллить лишний раз)
     */
    @NotNull
    public Collection<Method> getMethods(@NotNull String name) {
        // Cached per name, including an empty list when nothing matches. The walk goes from this
        // class up to Object, so overloads and overridden versions all appear, subclass
        // declarations first.
        return methodsByName.computeIfAbsent(name, methodName -> {
            List<Method> result = new ArrayList<>();
            Class clazz = this.cls;
            while (clazz != null) {
                Method[] methods = clazz.getDeclaredMethods();
                for (Method m : methods) {
                    if (m.getName().equals(methodName)) {
                        m.setAccessible(true);
                        result.add(m);
                    }
                }
                clazz = clazz.getSuperclass();
            }
            return result;
        });
    }


    /**
     * Копировать поля из одного объекта в другой
     */
    public void shallowCopy(T from, T to, boolean includeNonUpdatableFields) {
        // Both objects must have a data class, as reported by TypesUtil.getDataClass, equal to or
        // derived from this class.
        if (!this.cls.isAssignableFrom(TypesUtil.getDataClass(from))) {
            throw RestoException.format("Cannot copy from %s", from.getClass());
        }
        if (!this.cls.isAssignableFrom(TypesUtil.getDataClass(to))) {
            throw RestoException.format("Cannot copy to %s", to.getClass());
        }
        try {
            // With the flag set, every persistent field is copied but transient ones, including
            // the id, are not; without it only @Updatable fields are copied, transient or not.
            for (Field field : includeNonUpdatableFields ? this.fields : this.updatableFields) {
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            // Не должно быть

            throw RestoException.rethrow(e);
        }
    }


    public static boolean hasDefaultValue(Field field) {
        Object defaultValue = getDefaultValueRaw(field);
        // True for any annotation-based default, including @DefaultNull, and for not-null
        // collection or map fields.
        return defaultValue != NO_DEFAULT_VALUE;
    }

    /**
     * Получить значение по умолчанию для поля, используя аннотации
     */
    @Nullable
    public static Object getDefaultValue(Field field) {
        Object defaultValue = getDefaultValueRaw(field);
        // The cached collection or map is only a template: a new instance of its class is built on
        // each call, so callers never share it.
        if (defaultValue instanceof Collection || defaultValue instanceof Map) {
            try {
                return defaultValue.getClass().getConstructor().newInstance();
            } catch (Exception e) {
                throw RestoException.wrap(e).format("Unable to instantiate default value of type %s", defaultValue.getClass().getName());
            }
        }
        // Sentinels fall back to the type default; for example an unannotated int field yields 0
        // and an unannotated String field yields null.
        return defaultValue != NO_DEFAULT_VALUE && defaultValue != NULL_DEFAULT_VALUE
                ? defaultValue
                : getDefaultValueForType(field.getType());
    }

    @Nullable
    private static Object getDefaultValueForType(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == char.class) {
            return '\0';
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            // A long primitive defaults to 0L like the other numeric types.
            return 0L;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == float.class) {
            return 0.0F;
        }
        if (type == double.class) {
            return 0.0D;
        }
        // Among primitive types only void can reach this point.
        throw Exceptions.illegalArgument("Unsupported primitive type: %s", type);
    }

    private static Object getDefaultValueRaw(Field field) {
        Object defaultValue;
        // Sentinels are cached too, so a field with no default is resolved only once.
        if (DEFAULT_VALUE_CACHE.containsKey(field)) {
            defaultValue = DEFAULT_VALUE_CACHE.get(field);
        } else {
            defaultValue = NO_DEFAULT_VALUE;
            Class<?> fieldType = field.getType();
            // Boxed type used for the assignability check below, since annotation values arrive
            // boxed; an int field with @DefaultNumber(5) gets Integer 5, which passes against
            // Integer.
            Class<?> unwrappedFieldType = field.getType().isPrimitive() ? ReflectionUtil.getPrimitiveWrapper(fieldType) : fieldType;

            // Annotations are checked in order and a later one overwrites an earlier one, so
            // @DefaultNull outranks @DefaultBool, @DefaultString and @DefaultNumber when several
            // are present.
            if (field.isAnnotationPresent(DefaultNumber.class)) {
                defaultValue = getDefaultNumberValue(field.getAnnotation(DefaultNumber.class), unwrappedFieldType);
            }
            if (field.isAnnotationPresent(DefaultString.class)) {
                defaultValue = field.getAnnotation(DefaultString.class).value();
            }
            if (field.isAnnotationPresent((DefaultBool.class))) {
                defaultValue = field.getAnnotation(DefaultBool.class).value();
            }
            if (field.isAnnotationPresent(DefaultNull.class)) {
                if (fieldType.isPrimitive()) {
                    throw Exceptions.illegalArgument("Annotation @DefaultNull is not allowed for primitive field: %s", field);
                }
                defaultValue = NULL_DEFAULT_VALUE;
            }
            // A not-null collection or map field gets a new empty instance, overriding any
            // annotation read above. That instance is cached as a template; callers get a fresh copy.
            if (isNotNull(field) && (Collection.class.isAssignableFrom(fieldType) || Map.class.isAssignableFrom(fieldType))) {
                try {
                    defaultValue = ReflectionUtil.normalizeClass(fieldType).getConstructor().newInstance();
                } catch (Exception e) {
                    throw RestoException.wrap(e).format("Unable to instantiate default value of type %s", fieldType.getName());
                }
            }

            // Rejects a default whose class does not fit the field, for example @DefaultString on
            // an Integer field.
            if (defaultValue != NULL_DEFAULT_VALUE && defaultValue != NO_DEFAULT_VALUE
                    && !unwrappedFieldType.isAssignableFrom(defaultValue.getClass())) {
                throw Exceptions.illegalArgument("Type mismatch in default value for field %s: cannot cast %s to %s", field,
                        defaultValue.getClass(), fieldType);
            }

            DEFAULT_VALUE_CACHE.put(field, defaultValue);
        }
        return defaultValue;
    }

    /**
     * The annotation holds an int that is widened or wrapped to the target type; a long field with
     * value 3 gets 3L, while Double or Float fields throw.
     */
    private static Number getDefaultNumberValue(DefaultNumber defaultNumber, Class type) {
        int defaultInt = defaultNumber.value();
        if (type == Integer.class) {
            return defaultInt;
        } else if (type == Long.class) {
            return (long) defaultInt;
        } else if (type == BigDecimal.class) {
            return new BigDecimal(defaultInt);
        } else if (type == Decimal.class) {
            return Decimal.valueOf(defaultInt);
        }
        throw RestoException.format("Annotation @DefaultNumber is not applicable to field of type %s", type);
    }

    /**
     * Primitive fields always count as not-null, besides fields carrying either NotNull
     * annotation.
     */
    public static boolean isNotNull(Field field) {
        return field.isAnnotationPresent(org.hibernate.validator.NotNull.class) ||
                field.isAnnotationPresent(NotNull.class) ||
                field.getType().isPrimitive();
    }

    /**
     * Not the complement of isNotNull: a field with none of these annotations is neither nullable
     * nor not-null here.
     */
    public static boolean isNullable(Field field) {
        return field.isAnnotationPresent(resto.db.DefaultNull.class) ||
                field.isAnnotationPresent(org.jetbrains.annotations.Nullable.class);
    }

    /**
     * Marker object whose only behavior is printing its name.
     */
    private static class ValueStub {
        private final String name;

        private ValueStub(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
