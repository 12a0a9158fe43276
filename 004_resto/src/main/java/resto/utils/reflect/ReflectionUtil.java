/*
 * Gathers static reflection helpers: reading and writing fields and calling methods by name,
 * copying, hashing and comparing objects field by field, and walking object graphs to collect
 * nested entities or the classes reachable from a type. It also maps collection interfaces and
 * primitives to concrete classes and caches superclass chains. Instance field and method lookup
 * goes through ClassMetaData, while static members and constructors are found among the class's
 * declared members and forced accessible. Failures are wrapped into RestoException naming the
 * class and member. The default-value map is filled once in the static initializer and only read
 * afterward; the two superclass caches are concurrent maps filled on first request.
 */
package resto.utils.reflect;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntitiesCutoffStrategy;
import resto.db.Entity;
import resto.db.EntityList;
import resto.db.EntityManager;
import resto.db.PersistedEntity;
import resto.db.TypesUtil;
import resto.db.metadata.ClassMetaData;
import resto.db.metadata.ClassResolver;
import resto.db.metadata.ClassesRegistry;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.collect.IdentityHashSet;
import resto.utils.log4j.RestoLogger;

public class ReflectionUtil {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Maps a class to the non-null value used in place of null for it. Plain HashMap: it is
     * written only from the static initializer and read afterward. Primitive and boxed char, byte,
     * short, int and long share entries, but double and float are registered only in boxed form
     * and boolean not at all, so those lookups return null.
     */
    private static final Map<Class<?>, Object> DEFAULT_NOT_NULL_VALUES = Maps.newHashMap();

    /**
     * The typed put keeps each value matching its class key, which is what lets the unchecked cast
     * in getDefaultNullValue hold.
     */
    private static <T> void setDefaultNullValue(Class<T> cls, T value) {
        DEFAULT_NOT_NULL_VALUES.put(cls, value);
    }

    /**
     * Lookup is by exact class, so an unregistered class returns null even when a supertype is
     * registered: ArrayList.class finds nothing although List.class does. Primitive keys give the
     * boxed value, e.g. int.class gives Integer 0.
     */
    public static <T> T getDefaultNullValue(Class<T> cls) {
        return (T) DEFAULT_NOT_NULL_VALUES.get(cls);
    }

    static {
        // The char default is a space, not the zero character.
        setDefaultNullValue(char.class, ' ');
        setDefaultNullValue(Character.class, ' ');

        setDefaultNullValue(byte.class, (byte) 0);
        setDefaultNullValue(Byte.class, (byte) 0);

        setDefaultNullValue(short.class, (short) 0);
        setDefaultNullValue(Short.class, (short) 0);

        setDefaultNullValue(int.class, 0);
        setDefaultNullValue(Integer.class, 0);

        setDefaultNullValue(long.class, 0L);
        setDefaultNullValue(Long.class, 0L);

        setDefaultNullValue(Double.class, 0D);
        setDefaultNullValue(Float.class, 0F);
        setDefaultNullValue(String.class, "");
        setDefaultNullValue(BigDecimal.class, BigDecimal.ZERO);

        // Collection and Set share the same immutable empty set, so a caller that adds to the
        // returned default gets UnsupportedOperationException.
        setDefaultNullValue(Collection.class, Collections.emptySet());
        setDefaultNullValue(Set.class, Collections.emptySet());
        setDefaultNullValue(List.class, Collections.emptyList());
        // The Map default is an immutable empty map, like the empty collections above.
        setDefaultNullValue(Map.class, Collections.emptyMap());
    }

    /**
     * Finds the field with ClassMetaData.getAllFieldStrict for the runtime class, after
     * EntityUtil.ensureInitialized has run on the object. No setAccessible call is made here, so
     * an IllegalAccessException from field.get is wrapped like any other failure, unknown names
     * included. A null obj fails with NullPointerException before the try.
     */
    public static Object getFieldByReflection(Object obj, String fieldName) {
        Class<?> cls = obj.getClass();
        try {
            ClassMetaData<?> md = ClassMetaData.getMetaData(cls);

            // ensure fully loaded
            EntityUtil.ensureInitialized(obj);

            Field field = md.getAllFieldStrict(fieldName);
            return field.get(obj);

        } catch (Exception ex) {
            throw RestoException.wrap(ex).format("Cannot read field %s.%s of object: %s",
                    cls.getName(), fieldName, obj);
        }
    }

    /**
     * Writing counterpart of getFieldByReflection, without the ensureInitialized step. A null
     * value is passed to Field.set as is; for a primitive field that raises
     * IllegalArgumentException, which is wrapped into RestoException.
     */
    public static void setFieldByReflection(Object obj, String fieldName,
            @Nullable Object value) {
        Class<?> cls = obj.getClass();
        try {
            ClassMetaData<?> md = ClassMetaData.getMetaData(cls);
            Field field = md.getAllFieldStrict(fieldName);
            field.set(obj, value);

        } catch (Exception ex) {
            throw RestoException.wrap(ex).format("Cannot write to field %s.%s of object: %s",
                    cls.getName(), fieldName, obj);
        }
    }

    /**
     * getDeclaredField finds only fields declared directly on cls, not inherited ones;
     * setAccessible lets private statics be read. The null receiver is what Field.get takes for a
     * static field; on an instance field it throws NullPointerException, which is wrapped.
     */
    public static Object getStaticFieldByReflection(Class<?> cls, String fieldName) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);

        } catch (Exception ex) {
            throw RestoException.wrap(ex).format("Cannot read static field %s.%s",
                    cls.getName(), fieldName);
        }
    }

    /**
     * Same lookup as getStaticFieldByReflection. A static final field cannot be written through
     * Field.set even after setAccessible, and that IllegalAccessException surfaces as
     * RestoException.
     */
    public static void setStaticFieldByReflection(Class<?> cls, String fieldName, Object value) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, value);

        } catch (Exception ex) {
            throw RestoException.wrap(ex).format("Cannot set static field %s.%s",
                    cls.getName(), fieldName);
        }
    }

    /**
     * Unlike the by-reflection helpers, the returned Field is not made accessible; only the
     * lookup's own exception is converted.
     */
    public static Field getDeclaredField(@NotNull Class<?> cls, @NotNull String fieldName)
            throws RestoException {
        try {
            return cls.getDeclaredField(fieldName);
        } catch (Exception ex) {
            throw RestoException.wrap(ex).format(
                    "Cannot read field %s.%s", cls.getName(), fieldName);
        }
    }

    /**
     * Each apply does a full getFieldByReflection, metadata lookup and ensureInitialized included.
     * The cast to V is unchecked, so a wrong V shows up only where the caller uses the result.
     */
    public static <T, V> Function<T, V> getFieldAsFunction(String fieldName) {
        return t -> (V) ReflectionUtil.getFieldByReflection(t, fieldName);
    }

    /**
     * Takes the first method from ClassMetaData.getMethods with the given name whose parameter
     * count equals args.length. Parameter types are not compared, so among overloads of equal
     * arity the collection's order decides, and a type mismatch comes out as
     * IllegalArgumentException from invoke. The exception is held in ex so the two failures can be
     * told apart after the try: a failed lookup or call gives a wrapped error, while a loop with
     * no match gives 'Method not found: ...(2 arguments)' for a two-argument call.
     */
    public static Object callMethodByReflection(Object obj, String methodName, Object... args) {
        Class<?> cls = obj.getClass();
        Exception ex = null;
        try {
            ClassMetaData<?> metaData = ClassMetaData.getMetaData(cls);
            Collection<Method> methods = metaData.getMethods(methodName);
            for (Method m: methods) {
                if (m.getParameterTypes().length == args.length) {
                    return m.invoke(obj, args);
                }
            }
        } catch (Exception ex1) {
            ex = ex1;
        }
        if (ex != null) {
            throw RestoException.wrap(ex).format("Cannot call method '%s' of object: %s",
                    methodName, obj);
        } else {
            throw RestoException.format(
                    "Method not found: %s.%s(%d arguments)",
                    cls.getName(), methodName, args.length);
        }
    }

    /**
     * Scans only methods declared on cls itself and takes the first name-and-arity match, forcing
     * access so private statics can be called. A non-static match is invoked with a null receiver,
     * which throws NullPointerException and is wrapped.
     */
    public static Object callStaticMethodByReflection(
            Class<?> cls, String methodName, Object... args) throws RestoException {
        try {
            for (Method m: cls.getDeclaredMethods()) {
                if (m.getName().equals(methodName)
                        && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
        } catch (Exception ex) {
            throw RestoException.wrap(ex).format("Cannot call method: %s.%s",
                    cls.getName(), methodName);
        }
        throw RestoException.format("Method not found: %s.%s(%d arguments)",
                cls, methodName, args.length);
    }

    /**
     * Index 3 is taken as the caller: 0 is Thread.getStackTrace, 1 this method, 2 the method
     * calling it, 3 that method's caller. So via getCallerMethodName it names the code that called
     * getCallerMethodName, and called directly from a method M it names M's caller. Returns null
     * when fewer than four frames exist or reading the stack fails.
     */
    @Nullable
    public static StackTraceElement getCallerStackElement() {
        try {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            if (elements.length < 4) {
                return null;
            }
            return elements[3];
        } catch (Exception ex) {
            LOG.warn.format(ex, "Error getting stack trace");
            return null;
        }
    }

    /**
     * Empty string rather than null when no frame is available, so the result can be concatenated
     * without a check.
     */
    public static String getCallerMethodName() {
        StackTraceElement element = getCallerStackElement();
        return element == null ? "" : element.getMethodName();
    }

    /**
     * Gives, e.g., 'pkg.Cls.run' for method run of class pkg.Cls, or an empty string when no frame
     * is available.
     */
    @NotNull
    public static String getCallerClassAndMethodName() {
        StackTraceElement element = getCallerStackElement();
        return element == null
                ? ""
                : String.format("%s.%s", element.getClassName(), element.getMethodName());
    }

    /**
     * Uses the first declared constructor with no parameters, made accessible so private ones work
     * too. Failures, including exceptions thrown by the constructor, go through
     * RestoException.rethrow. A non-static inner class lists its outer instance as a constructor
     * parameter, so it ends in 'Default constructor not found'.
     */
    public static <T> T createInstance(Class<T> cls) {

        try {
            for (Constructor c: cls.getDeclaredConstructors()) {
                if (c.getParameterTypes().length == 0) {
                    c.setAccessible(true);
                    return (T) c.newInstance();
                }
            }
        } catch (Exception ex) {
            throw RestoException.rethrow(ex);
        }

        throw RestoException.format("Default constructor not found for %s", cls);
    }

    /**
     * Uses the source's runtime class, so a field that exists only there is also written to
     * target; if target's class lacks it, Field.set throws IllegalArgumentException, which the
     * overload below does not catch.
     */
    public static <T> void unsafeDeepCopy(T source, T target) {
        Class<? super T> cls = (Class<? super T>) source.getClass();
        unsafeDeepCopy(cls, source, target);
    }

    /**
     * Copies each field from ClassMetaData.getAllFields for cls by reference: nested objects and
     * collections end up shared between source and target, not cloned. Both objects pass through
     * EntityUtil.ensureInitialized before any field is touched. Only IllegalAccessException is
     * wrapped; other reflective errors propagate unchanged.
     */
    public static <T> void unsafeDeepCopy(Class<? super T> cls, T source, T target) {
        try {
            EntityUtil.ensureInitialized(source);
            EntityUtil.ensureInitialized(target);

            List<Field> fields = ClassMetaData.getMetaData(cls).getAllFields();
            for (Field f : fields) {
                Object value = f.get(source);
                f.set(target, value);
            }
        } catch (IllegalAccessException ex) {
            throw RestoException.wrap(ex).format("Error");
        }
    }

    /**
     * Walks up from o1's class until reaching one that o2's class extends, stopping at Object.
     * Example: o1 an ArrayList and o2 a LinkedList goes ArrayList, then AbstractList, which
     * LinkedList extends, and stops there. Interfaces are never tried, so classes sharing only an
     * interface give Object. All the work is in the for header; the body is empty.
     */
    public static <T> Class<T> getCommonClass(T o1, T o2) {

        Class result;
        for (result = o1.getClass();
                result != Object.class && !result.isAssignableFrom(o2.getClass());
                result = result.getSuperclass()) ;

        return result;
    }

    /**
     * Builds a JDK dynamic proxy for one interface in that interface's class loader. Calls
     * declared on Object never reach h: equals compares identity with the proxy, while toString
     * and hashCode go to the holder object, giving the interface name plus '-Proxy@' and an
     * identity hash, and the holder's identity hash. Every other interface method goes to h.
     */
    public static <T> T createInterfaceProxy(Class<T> iface, InvocationHandler h) {

        Object objectHandler = new Object() {
            // Built once with the holder, so the hash shown in the text stays fixed for the
            // proxy's life.
            private final String string = iface.getName()
                    + "-Proxy@" + System.identityHashCode(this);

            @Override
            public String toString() {
                return string;
            }
        };

        return (T) Proxy.newProxyInstance(
                iface.getClassLoader(), new Class[]{iface},
                (proxy, method, args) -> {
                    // methods declared by Object are handled by objectHandler
                    if (method.getDeclaringClass() == Object.class) {
                        if ("equals".equals(method.getName())) {
                            // A proxy equals only itself, even when another proxy wraps the same
                            // handler.
                            return proxy == args[0];
                        }
                        // Only hashCode and toString arrive here, since among Object's methods a
                        // proxy forwards just equals, hashCode and toString.
                        return method.invoke(objectHandler, args);
                    }

                    return h.invoke(proxy, method, args);
                });
    }

    /**
     * Hashes all fields of the runtime class, with entity fields hashed in full rather than by id.
     */
    public static int byValueHashCode(Object o) {
        return byValueHashCode(o, getAllFields(o), false);
    }

    /**
     * Polynomial hash over the fields in iteration order: each step multiplies by 31 and adds the
     * field's hash, a null adding 0, with int overflow wrapping. Example: field hashes 5 and 7
     * give (0*31+5)*31+7 = 162. With entityCutOff, a field whose declared type is an Entity adds
     * only its id's hash, matching byValueEqual with cutOffEntities when both use the same field
     * list.
     */
    public static int byValueHashCode(Object o, Iterable<Field> fields, boolean entityCutOff) {

        int hash = 0;
        try {
            for (Field f : fields) {
                Object subValue = f.get(o);
                hash *= 31;
                if (subValue != null) {
                    hash += entityCutOff && Entity.class.isAssignableFrom(f.getType())
                            ? Objects.hashCode(((Entity) subValue).getId())
                            : subValue.hashCode();
                }
            }
        } catch (IllegalAccessException ex) {
            throw RestoException.wrap(ex).format("Error");
        }

        return hash;
    }

    /**
     * Requires the exact same runtime class, then compares all fields with full entity comparison.
     * A null o1 throws NullPointerException before the null-tolerant overload is reached.
     */
    public static <T> boolean byValueEqual(T o1, T o2) {
        return o1.getClass() == o2.getClass()
                && ReflectionUtil.byValueEqual(o1, o2, getAllFields(o1), false);
    }

    /**
     * The two graph walks below use this getFields list, while hashing, equality and copying use
     * getAllFields.
     */
    public static List<Field> getFields(Object o) {
        return ClassMetaData.getMetaData(o.getClass()).getFields();
    }

    public static List<Field> getAllFields(Object o) {
        return ClassMetaData.getMetaData(o.getClass()).getAllFields();
    }

    /**
     * Keeps the getAllFields entries on which Field.isAnnotationPresent finds the annotation, in
     * the same order.
     */
    public static List<Field> getAllAnnotatedFields(@NotNull Object o, @NotNull Class<? extends Annotation> annotation) {
        return getAllFields(o).stream()
                .filter(f -> f.isAnnotationPresent(annotation))
                .collect(Collectors.toList());
    }

    /**
     * The error names the class and path in the form 'cls#path'.
     */
    public static void assertFieldExists(@NotNull Class<?> cls, @NotNull String path) {
        if (!checkFieldExists(cls, path)) {
            throw RestoException.format("Class field does not exist: %s#%s", cls.getName(), path);
        }
    }

    /**
     * Follows a dotted path one segment at a time: each name is searched in getAllFields of the
     * current class, and the declared type of the match becomes the class for the next segment.
     * Example: 'owner.address.city' checks owner on cls, address on owner's field type, city on
     * that type. Because declared types are used, a field present only on a runtime subclass is
     * not found, and a segment after a List field is searched on the List type itself.
     */
    public static boolean checkFieldExists(@NotNull Class<?> cls, @NotNull String path) {
        String[] fieldNames = path.split("\\.");
        for (String fieldName: fieldNames) {
            // Checked at the start of every segment, so any segment after a primitive field
            // returns false.
            if (cls.isPrimitive()) {
                return false;
            }
            Optional<Field> optField = ClassMetaData.getMetaData(cls).getAllFields().stream()
                    .filter(candidate -> candidate.getName().equals(fieldName))
                    .findFirst();
            if (!optField.isPresent()) {
                return false;
            }
            Field field = optField.get();
            cls = field.getType();
        }
        return true;
    }

    /**
     * Compares the given fields of o1 and o2 by value.
     * BigDecimal fields are compared with DecimalUtils.areEqual.
     *
     * @param cutOffEntities true, if entities should be compared by id only (i.e. top-level filtering)
     */
    public static <T> boolean byValueEqual(
            T o1, T o2,
            Iterable<Field> valueFields,
            boolean cutOffEntities) {

        // The identity test also makes two nulls equal.
        if (o1 == o2) {
            return true;
        }

        // Classes must match exactly, so a subclass instance never equals a parent instance even
        // when every listed field agrees.
        if (o1 == null || o2 == null
                || o1.getClass() != o2.getClass()) {
            return false;
        }

        try {
            for (Field f: valueFields) {
                Class<?> fieldType = f.getType();
                Object subValue1 = f.get(o1);
                Object subValue2 = f.get(o2);
                // Cut-off depends on the field's declared type, not the value, so an Entity held
                // in a field of type Object is compared with equals.
                if (cutOffEntities && Entity.class.isAssignableFrom(fieldType)) {
                    if (subValue1 == null && subValue2 == null) {
                        continue;
                    }
                    // XOR: exactly one side null means unequal. The both-null case was handled
                    // above, so the casts below always see two non-null entities.
                    if (subValue1 == null ^ subValue2 == null) {
                        return false;
                    }
                    // Entities compare by id only; two entities whose ids are both null count as
                    // equal here.
                    if (!Objects.equals(((Entity)subValue1).getId(), ((Entity)subValue2).getId())) {
                        return false;
                    }
                } else {
                    // BigDecimal.equals also compares scale, so 1.0 and 1.00 differ under it;
                    // these fields go through DecimalUtils.areEqual instead.
                    if (fieldType == BigDecimal.class) {
                        if (!DecimalUtils.areEqual((BigDecimal) subValue1, (BigDecimal) subValue2)) {
                            return false;
                        }
                    } else {
                        // Collections and nested objects use their own equals, so entities inside
                        // them are compared in full even with cut-off set.
                        if (!Objects.equals(subValue1, subValue2)) {
                            return false;
                        }
                    }
                }
            }
        } catch (IllegalAccessException ex) {
            throw RestoException.wrap(ex).format("Error");
        }

        return true;
    }

    /**
     * Returns every entity reachable from the argument, never the argument itself; null gives a
     * new empty list. One identity set is shared by the whole walk.
     */
    @NotNull
    public static Collection<Entity> getNestedEntities(@Nullable Object entity) {
        return entity == null
                ? Lists.newArrayList()
                : getNestedEntitiesRecursive(entity, false, new IdentityHashSet<>());
    }

    /**
     * Depth-first walk over field values that records the entities reached. alreadyScanned works
     * by identity, so an object reached twice, such as one entity in two collections, is scanned
     * and reported once, while distinct objects that are equal are each visited. Only data classes
     * (TypesUtil.isDataClass) and ByValue types are descended into; any other value ends the
     * branch. Collection elements and both keys and values of maps are walked with includeRoot
     * true, so entities among them are reported.
     */
    private static Collection<Entity> getNestedEntitiesRecursive(
            @NotNull Object entity, boolean includeRoot, @NotNull IdentityHashSet<Object> alreadyScanned) {
        Collection<Entity> result = Lists.newArrayList();

        // An EntityManager is rejected before any of its fields is read.
        if (EntityManager.class.isAssignableFrom(entity.getClass())) {
            throw RestoException.format("Do not pass EntityManager to getInternalEntitiesRecursive()");
        }

        // skip objects that were already scanned
        if (alreadyScanned.contains(entity)) {
            return result;
        }

        if (!TypesUtil.isDataClass(entity.getClass()) && !(ByValue.class.isAssignableFrom(entity.getClass()))) {
            return result;
        }

        // Marked before its fields are walked, so a cycle back to this object stops at the
        // contains check above.
        alreadyScanned.add(entity);

        // include the root entity only when requested
        if (Entity.class.isAssignableFrom(entity.getClass()) && includeRoot) {
            result.add((Entity) entity);
        }

        for (Field f: getFields(entity)) {
            Class<?> fieldType = f.getType();

            Object value;
            try {
                // An unreadable field is logged and skipped instead of ending the whole walk.
                value = f.get(entity);
            } catch (IllegalAccessException ex) {
                LOG.warn(String.format("Skipping value from %s.%s",
                        entity.getClass().getSimpleName(), f.getName()), ex);
                continue;
            }

            if (value == null) {
                // do not go deeper
                continue;
            }

            // Chosen by declared type. isCollection also accepts Iterator types, but an Iterator
            // value is neither a Collection nor a Map, so nothing of it is walked.
            if (isCollection(fieldType)) {
                if (value instanceof Collection) {
                    for (Object subEntity: (Collection<?>) value) {
                        if (subEntity != null) {
                            result.addAll(getNestedEntitiesRecursive(subEntity, true, alreadyScanned));
                        }
                    }
                }
                if (value instanceof Map) {
                    Map<?, ?> map = (Map<?, ?>) value;
                    for (Object entityInKey : map.keySet()) {
                        if (entityInKey != null) {
                            result.addAll(getNestedEntitiesRecursive(entityInKey, true, alreadyScanned));
                        }
                    }
                    for (Object entityInValue : map.values()) {
                        if (entityInValue != null) {
                            result.addAll(getNestedEntitiesRecursive(entityInValue, true, alreadyScanned));
                        }
                    }
                }
            } else {
                // Plain reference: recursing with includeRoot true reports a directly referenced
                // entity and then walks its fields.
                result.addAll(getNestedEntitiesRecursive(value, true, alreadyScanned));
            }
        }

        return result;
    }

    /**
     * Maps each class reachable from the type through fields, array elements and type arguments to
     * the paths where it occurs, with fieldName as the root path. If the root's raw class occurs
     * only at the root path, that entry is dropped. If it also occurs deeper, say a Node with a
     * Node parent field, it keeps both paths, root and root/parent.
     */
    @NotNull
    public static Map<Class<?>, Set<String>> getNestedClasses(
            @NotNull Type type, @NotNull String fieldName, @NotNull EntitiesCutoffStrategy cutoff) {
        Map<Class<?>, Set<String>> result = new HashMap<>();
        fillNestedClassesRecursive(type, fieldName, cutoff, result);

        Class<?> rawType = GenericType.of(type).getRawType();
        Set<String> paths = result.get(rawType);
        // Equality with a one-element set removes the entry only when fieldName is its sole path.
        if (Collections.singleton(fieldName).equals(paths)) {
            // Remove reference to self
            LOG.trace.format("Removing reference to self: %s => %s", rawType, paths);
            result.remove(rawType);
        }
        return result;
    }

    /**
     * Traverse nested object classes
     * @param result
     *        result as Map<Class<?>, Set<String>>,
     *        where:
     *          Class - is class of nested object
     *          String - is path of this object, may be:
     *              fieldPath/fieldName - for object
     *              fieldPath[i] - for collection
     *              fieldPath[k] or fieldPath[v] - for Map
     *              fieldPath[j] - for array
     */
    private static void fillNestedClassesRecursive(
            @NotNull Type fieldType,
            @NotNull String fieldPath,
            @NotNull EntitiesCutoffStrategy cutoff,
            @NotNull Map<Class<?>, Set<String>> result) {

        GenericType genericType = GenericType.of(fieldType);
        Class<?> rawClass = genericType.getRawType();

        // The cut-off strategy can stop the descent here: the class is still recorded with its
        // path but not expanded. Each deeper call passes cutoff.getInnerStrategy(), so this
        // decision is made again at every level.
        if (!cutoff.needRecursiveProcessing(rawClass)) {
            result.computeIfAbsent(rawClass, c -> new HashSet<>()).add(fieldPath);
            return;
        }

        // Only the new path is added. Example: an Order with Address fields 'from' and 'to'
        // records Address and walks its fields on 'root/from'; 'to' just adds 'root/to' to
        // Address's set.
        if (result.containsKey(rawClass)) {
            // Already scanned this class
            // Do not add more fields
            // To prevent infinite recursion
            result.computeIfAbsent(rawClass, c -> new HashSet<>()).add(fieldPath);
            return;
        }

        // An array is not recorded itself, except byte[]: the walk continues with the component
        // class, and '[j]' is appended to the path.
        if (rawClass.isArray()) {
            // Retrieve element type
            Class<?> itemClass = Objects.requireNonNull(rawClass.getComponentType(), () -> "Array without component type: " + rawClass);

            // For a primitive class, isAssignableFrom matches only that same class, so Byte[]
            // takes the generic branch.
            if (byte.class.isAssignableFrom(itemClass)) {
                // Special case: byte[] is not scanned for nested items
                result.computeIfAbsent(rawClass, c -> new HashSet<>()).add(fieldPath);
            } else {
                // Generic array
                String fieldPathDeeper = String.format("%s[j]", fieldPath);
                fillNestedClassesRecursive(itemClass, fieldPathDeeper, cutoff.getInnerStrategy(), result);
            }
        } else if (isCollection(rawClass)) {
            // Type arguments are visited in order, and the path suffix names the position: one
            // argument gives '[i]', two give '[k]' then '[v]', and three or more use the numeric
            // index. Example: field 'items' of type Map<String, Item> yields 'items[k]' for String
            // and 'items[v]' for Item. With no type arguments reported, nothing is added for the
            // collection.
            Type[] itemTypes = genericType.getActualTypeArguments();
            String[][] indexNames = new String[][] {
                    { "i" },
                    { "k", "v" }
            };
            for (int i = 0; i < itemTypes.length; i++) {
                String fieldPathDeeper = String.format("%s[%s]", fieldPath,
                        itemTypes.length < 3
                                ? indexNames[itemTypes.length - 1][i]
                                : i);
                fillNestedClassesRecursive(itemTypes[i], fieldPathDeeper, cutoff.getInnerStrategy(), result);
            }
        } else if (TypesUtil.isDataClass(rawClass)) {
            // Recorded before its fields are walked, so a field leading back to this class stops
            // at the containsKey check.
            result.computeIfAbsent(rawClass, c -> new HashSet<>()).add(fieldPath);

            // Enums are recorded, but their fields are not walked.
            if (!rawClass.isEnum()) {

                // scan the fields of all registered subclasses as well
                Collection<Class<?>> subClasses = new HashSet<>();
                // The registry's list is copied into a HashSet, so duplicates collapse and the
                // visiting order is not fixed.
                subClasses.addAll(
                        RestoServiceLocator.get(ClassesRegistry.class)
                                .getSubClasses(rawClass));

                for (Class<?> subClass : subClasses) {
                    // Interfaces declare no instance fields, so they are skipped.
                    if (subClass.isInterface()) {
                        continue;
                    }
                    for (Field f : ClassMetaData.getMetaData(subClass).getFields()) {
                        // For a class that rawClass is assignable to, the path is fieldPath + '/'
                        // + field name. For a proper subclass it is fieldPath + '::' + the
                        // ClassResolver name + ')/' + field name, so subclass-only fields stay
                        // apart.
                        String fieldPathDeeper = subClass.isAssignableFrom(rawClass)
                                ? String.format("%s/%s", fieldPath, f.getName())
                                : String.format("%s::%s)/%s", fieldPath,
                                        RestoServiceLocator.get(ClassResolver.class).getName(subClass),
                                        f.getName());
                        fillNestedClassesRecursive(f.getGenericType(), fieldPathDeeper, cutoff.getInnerStrategy(), result);
                    }
                }
            }
        } else {
            // Any other class is a leaf: recorded under its path without descending.
            result.computeIfAbsent(rawClass, c -> new HashSet<>()).add(fieldPath);
        }
    }

    /**
     * Cross product by string concatenation: {'a','b'} with {'/x'} gives {'a/x','b/x'}; an empty
     * set on either side gives an empty result.
     */
    @NotNull
    private static Set<String> combinePaths(
            @NotNull Set<String> basePaths, @NotNull Set<String> appendPaths) {
        Set<String> result = new HashSet<>();
        basePaths.forEach(base -> appendPaths.forEach(append -> result.add(base + append)));
        return result;
    }


    /**
     * Creates a parameterized type from the raw type and its type arguments.
     */
    public static ParameterizedType getParameterizedType(Class rawType, Type... arguments) {
        // All checks run in the CustomParameterizedType constructor, so a wrong argument count
        // fails here.
        return new CustomParameterizedType(rawType, arguments);
    }

    /**
     * Covers all nine primitive classes, void included. Any other class, wrapper classes too, is
     * rejected through Exceptions.illegalArgument.
     */
    public static Class getPrimitiveWrapper(Class cls) {
        if (cls == boolean.class) return Boolean.class;
        if (cls == long.class) return Long.class;
        if (cls == int.class) return Integer.class;
        if (cls == short.class) return Short.class;
        if (cls == byte.class) return Byte.class;
        if (cls == double.class) return Double.class;
        if (cls == float.class) return Float.class;
        if (cls == char.class) return Character.class;
        if (cls == void.class) return Void.class;

        throw Exceptions.illegalArgument("Class is not primitive or is unknown: %s", cls);
    }

    /**
     * Collection and map types become their implementation class, primitives their wrapper, and
     * any Date subclass Date itself; other classes come back unchanged. Examples: int gives
     * Integer, java.sql.Timestamp gives Date, List gives ArrayList. Every Collection or Map type
     * matches some branch of getCollectionImplClass, so its throw is not reached from here.
     */
    public static Class normalizeClass(Class<?> cls) {
        if (Collection.class.isAssignableFrom(cls) || Map.class.isAssignableFrom(cls)) {
            return getCollectionImplClass(cls);

        } else if (cls.isPrimitive()) {
            return getPrimitiveWrapper(cls);

        } else if (Date.class.isAssignableFrom(cls)) {
            return Date.class;
        }

        return cls;
    }

    /**
     * Classes in the list are kept as they are. Anything else gets a default by the first matching
     * interface, the sorted ones tested first: SortedSet to TreeSet, other Sets to HashSet, other
     * Collections to ArrayList, SortedMap to TreeMap, other Maps to HashMap. Example:
     * CopyOnWriteArraySet gives HashSet and ConcurrentSkipListMap gives TreeMap. Iterators and
     * non-collection classes are rejected.
     */
    public static Class getCollectionImplClass(Class<?> cls) {
        if (cls == LinkedHashSet.class
                || cls == TreeSet.class
                || cls == HashSet.class
                || cls == LinkedHashMap.class
                || cls == TreeMap.class
                || cls == HashMap.class
                || cls == LinkedList.class
                || cls == EntityList.class) {
            return cls;

        } else if (SortedSet.class.isAssignableFrom(cls)) {
            return TreeSet.class;

        } else if (Set.class.isAssignableFrom(cls)) {
            return HashSet.class;

        } else if (Collection.class.isAssignableFrom(cls)) {
            return ArrayList.class;

        } else if (SortedMap.class.isAssignableFrom(cls)) {
            return TreeMap.class;

        } else if (Map.class.isAssignableFrom(cls)) {
            return HashMap.class;

        } else {
            throw Exceptions.illegalArgument("Unsupported collection found: %s", cls);
        }
    }

    /**
     * Only the raw class is swapped, and the type arguments are kept: SortedSet<String> becomes
     * TreeSet<String>. CustomParameterizedType still requires the argument count to match the new
     * class.
     */
    public static Type getCollectionImplType(Type collectionType) {
        GenericType helper = GenericType.of(collectionType);
        return getParameterizedType(
                getCollectionImplClass(helper.getRawType()),
                helper.getActualTypeArguments());
    }

    /**
     * Iterator counts too, so iterator types also take the collection branches in the walks above.
     */
    public static boolean isCollection(Class<?> cls) {
        return Collection.class.isAssignableFrom(cls)
                || Map.class.isAssignableFrom(cls)
                || Iterator.class.isAssignableFrom(cls);
    }


    public static boolean isEnum(Class<?> cls) {
        return Enum.class.isAssignableFrom(cls);
    }

    /**
     * Returns the sole type argument, or Object when ptype is null or has no arguments. Two or
     * more arguments, as on a Map type, raise an error.
     */
    public static Type elemType(ParameterizedType ptype) {
        if (ptype == null) {
            return Object.class;
        }
        Type[] args = ptype.getActualTypeArguments();
        if (args.length == 0) {
            return Object.class;
        }
        if (args.length != 1) {
            throw RestoException.format("Too many type arguments: %s", ptype);
        }
        return args[0];
    }

    /**
     * Superclass chain per class, filled on first request and never evicted; values are
     * unmodifiable lists.
     */
    private static final ConcurrentMap<Class<?>, List<Class<?>>> ALL_SUPER_CLASSES = new ConcurrentHashMap<>();

    /**
     * The chain starts at cls and ends with Object, e.g. ArrayList, AbstractList,
     * AbstractCollection, Object. Interfaces are rejected before anything is cached, and a
     * primitive yields just itself. Two threads may both build a list; putIfAbsent keeps the
     * first, and the re-read makes both return that stored instance.
     */
    public static <T> List<Class<? super T>> getAllSuperclasses(
            Class<T> cls) throws IllegalArgumentException {

        List<Class<?>> classes = ALL_SUPER_CLASSES.get(cls);
        if (classes == null) {

            if (cls.isInterface()) {
                throw Exceptions.illegalArgument("No interface allowed %s", cls);
            }

            classes = Lists.newArrayList();

            Class<?> parent = cls;
            while (parent != null) {
                classes.add(parent);
                parent = parent.getSuperclass();
            }

            ALL_SUPER_CLASSES.putIfAbsent(cls, Collections.unmodifiableList(classes));
            classes = ALL_SUPER_CLASSES.get(cls);
        }

        // The double cast through a raw List retypes the elements; each is cls or one of its
        // superclasses, so every element is a supertype of T.
        return (List<Class<? super T>>) (List) classes;
    }

    /**
     * Holds the superclass chain followed by all interfaces, filled once per class like the cache
     * above.
     */
    private static final ConcurrentMap<Class<?>, Collection<Class<?>>> ALL_SUPER_CLASSES_ANS_INTERFACES = new ConcurrentHashMap<>();

    /**
     * The result lists the superclass chain from cls to Object first, then each interface reached
     * from any class in the chain, once, in discovery order. enumerateInterfaces also adds the
     * class it starts from, so removeAll drops the classes from ifaces and each class appears only
     * in the first part. For an interface cls the list is cls followed by its superinterfaces.
     */
    public static <T> Collection<Class<? super T>> getAllSuperclassesAndInterfaces(
            Class<T> cls) {

        Collection<Class<?>> classes = ALL_SUPER_CLASSES_ANS_INTERFACES.get(cls);
        if (classes == null) {

            List<Class<?>> allClasses = Lists.newArrayList();
            Set<Class<?>> ifaces = Sets.newLinkedHashSet();

            Class<?> superClass = cls;
            while (superClass != null) {
                allClasses.add(superClass);
                enumerateInterfaces(superClass, ifaces);
                superClass = superClass.getSuperclass();
            }
            ifaces.removeAll(allClasses);
            allClasses.addAll(ifaces);

            ALL_SUPER_CLASSES_ANS_INTERFACES.putIfAbsent(cls,
                    Collections.unmodifiableList(allClasses));
            classes = ALL_SUPER_CLASSES_ANS_INTERFACES.get(cls);
        }

        return (Collection<Class<? super T>>) (Collection) classes;
    }

    /**
     * Depth-first over the interface graph. add returns false for an element already present,
     * which stops repeat visits of interfaces shared by several classes.
     */
    private static <T> void enumerateInterfaces(Class<T> cls, Collection<Class<?>> collection) {
        if (collection.add(cls)) {
            for (Class<?> iface: cls.getInterfaces()) {
                enumerateInterfaces(iface, collection);
            }
        }
    }

    /**
     * The unchecked cast holds because the runtime class of a T is a subtype of T.
     */
    public static <T> Class<? extends T> getClass(T entity) {
        return (Class<? extends T>) entity.getClass();
    }

    /**
     * Null passes through as null. Otherwise the value's class must be assignable to targetClass,
     * or a ClassCastException names the target, the value and its class. A primitive targetClass
     * rejects every value, since Integer is not assignable to int.class.
     */
    @Nullable
    public static <S, T> S checkedCast(@NotNull Class<S> targetClass, @Nullable T value) {
        if (value == null) {
            return null;
        }

        Class<?> valueClass = value.getClass();
        if (!targetClass.isAssignableFrom(valueClass)) {
            throw new ClassCastException(
                    String.format("Cannot convert to %s instance %s of %s",
                            targetClass, value, valueClass));
        } else {
            return targetClass.cast(value);
        }
    }

    /**
     * Returns null for a null value and for a value of the wrong type alike, so a null result does
     * not tell the two apart.
     */
    @Nullable
    public static <S> S softCast(@NotNull Class<S> targetClass, @Nullable Object value) {
        if (!targetClass.isInstance(value)) {
            return null;
        }
        return (S) value;
    }

    /**
     * Returns cls typed as a subclass of targetClass, or null when it is not one.
     */
    @Nullable
    public static <S> Class<? extends S> softCast(@NotNull Class<S> targetClass, @NotNull Class<?> cls) {
        if (!targetClass.isAssignableFrom(cls)) {
            return null;
        }
        return (Class<? extends S>) cls;
    }
    /**
     * Class.asSubclass throws ClassCastException when cls does not extend or implement baseClass.
     */
    public static <T> Class<? extends T> asSubclass(Class<?> cls, Class<T> baseClass) {
        return cls.asSubclass(baseClass);
    }

    /**
     * Returns classes that are subclasses of base.
     */
    public static <T> Set<Class<? extends T>> getSubclasses(Iterable<? extends Class<?>> classes, Class<T> base) {
        // base itself is included, since isAssignableFrom is true for the same class; HashSet
        // order is not fixed.
        Set<Class<? extends T>> set = Sets.newHashSet();
        for(Class<?> cls : classes) {
            if(base.isAssignableFrom(cls)) {
                set.add(cls.asSubclass(base));
            }
        }
        return set;
    }

    /**
     * Returns true if the first method named methodName found in the hierarchy of subClass
     * is not declared in baseClass.
     *
     * @throws RestoException - if method not found
     */
    public static <TB, TS extends TB> boolean isMethodOverridden(
            String methodName, Class<TB> baseClass, Class<? extends TS> subClass) {

        // getAllMethods lists a class's own declared methods before each superclass's, so the
        // first match by name is the lowest declaration. Overloads are not told apart: any method
        // with that name decides, whatever its parameters.
        List<Method> methods = getAllMethods(subClass);
        for (Method method: methods) {
            if (methodName.equals(method.getName())) {
                // Example: B extends A and redeclares run, so B.run is found first and the result
                // is true; if B only inherits run, A.run is found and the result is false.
                return method.getDeclaringClass() != baseClass;
            }
        }

        throw RestoException.format(
                "Method not found: %s in %s:%n%s", methodName, subClass, Joiner.on("\n").join(methods));
    }

    /**
     * For a class, gathers the declared methods of every class up the chain, private, static and
     * Object's included, but not interface default methods. Order within one class follows
     * getDeclaredMethods and is unspecified. For an interface, getMethods gives only public
     * methods, inherited ones included.
     */
    public static List<Method> getAllMethods(Class<?> cls) {
        if (cls.isInterface()) {
            // Arrays.asList gives a fixed-size list here, unlike the ArrayList built for classes.
            return Arrays.asList(cls.getMethods());
        }

        List<Method> methods = Lists.newArrayList();
        Class<?> superClass = cls;
        while (superClass != null) {
            methods.addAll(Arrays.asList(superClass.getDeclaredMethods()));
            superClass = superClass.getSuperclass();
        }

        return methods;
    }

    /**
     * True for both the primitive and the boxed boolean type.
     */
    public static <E> boolean isAnyBoolean(Class<E> propertyType) {
        return Boolean.class.equals(propertyType) || boolean.class.equals(propertyType);
    }

    /**
     * Guava filtering is lazy: the method list is built now, but the pattern is checked on each
     * iteration. String.matches needs the whole name to match, so 'get' alone finds only a method
     * named exactly get.
     */
    public static Iterable<Method> findMethods(Class<?> cls, final String regexp) {
        return Iterables.filter(getAllMethods(cls),
                candidate -> candidate.getName().matches(regexp));
    }

    /**
     * Minimal ParameterizedType whose construction checks that the arguments match the raw class's
     * type parameters. getOwnerType always returns null, which is why non-static inner classes are
     * refused. equals accepts only other CustomParameterizedType instances, so it never equals the
     * JDK's own ParameterizedType for the same type.
     */
    private static class CustomParameterizedType implements ParameterizedType {
        private final Type[] arguments;
        private final Class rawType;

        public CustomParameterizedType(Class rawType, Type... arguments) {
            if (rawType == null) {
                throw RestoException.format("rawType == null");
            }
            if (arguments == null) {
                throw RestoException.format("arguments == null");
            }
            // Example: Map with one argument fails with 'Expected: 2, but was: 1'.
            if (rawType.getTypeParameters().length != arguments.length) {
                throw Exceptions.illegalArgument(
                        "Wrong number of type arguments for %s. Expected: %d, but was: %d",
                        rawType, rawType.getTypeParameters().length, arguments.length);
            }

            // getEnclosingClass is non-null for any nested class; only static ones pass.
            if (rawType.getEnclosingClass() != null && !Modifier.isStatic(rawType.getModifiers())) {
                throw Exceptions.illegalArgument("Non-static inner class are not supported");
            }

            for (int i = 0; i < arguments.length; i++) {
                Type argument = arguments[i];
                // For Map with a null second argument the message reads 'Argument #1 (V) is null
                // for type java.util.Map<K, V>'.
                if (argument == null) {
                    String message = "Argument #" + i + " (" + rawType.getTypeParameters()[i] + ") is null for type " +
                            rawType.getName() + '<' + Joiner.on(", ").join(
                            Lists.transform(Arrays.asList(rawType.getTypeParameters()), Functions.toStringFunction())) +
                            '>';
                    throw Exceptions.illegalArgument(message);
                }
            }

            // The array is kept as passed and returned by getActualTypeArguments, so neither the
            // creator nor readers may change it afterward.
            this.arguments = arguments;
            this.rawType = rawType;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return arguments;
        }

        @Override
        public Type getRawType() {
            return rawType;
        }

        @Nullable
        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public String toString() {
            // Class.toString includes the kind, so this prints, e.g., 'interface
            // java.util.List<class java.lang.String>'.
            return String.format("%s<%s>", getRawType(), StringUtils.join(arguments, ", "));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CustomParameterizedType)) {
                return false;
            }

            CustomParameterizedType that = (CustomParameterizedType) o;
            return Arrays.equals(this.arguments, that.arguments) && this.rawType.equals(that.rawType);
        }

        @Override
        public int hashCode() {
            // Built from the same two parts that equals compares, so equal instances hash alike.
            return 31 * Arrays.hashCode(this.arguments) + this.rawType.hashCode();
        }
    }


    /**
     * Each name is resolved through the ClassResolver service and must be a PersistedEntity
     * subclass. The first name that fails aborts the call via RestoException.rethrow, so no
     * partial list is returned. The result follows the order of classNames, duplicates kept.
     */
    public static List<Class<? extends PersistedEntity>> getClasses(List<String> classNames) {
        List<Class<? extends PersistedEntity>> classes = Lists.newArrayList();
        for (String className : classNames) {
            try {
                classes.add(RestoServiceLocator.get(ClassResolver.class)
                                .forName(className).asSubclass(PersistedEntity.class));
            } catch (Exception ex) {
                throw RestoException.rethrow(ex);
            }
        }
        return classes;
    }
}
