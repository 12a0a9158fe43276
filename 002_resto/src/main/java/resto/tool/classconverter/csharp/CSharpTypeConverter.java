package resto.tool.classconverter.csharp;

import com.google.common.collect.Sets;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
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
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.hibernate.validator.NotNull;
import org.joda.time.DateTime;

import resto.RestoException;
import resto.back.cache.EntitiesUpdate;
import resto.db.ByValue;
import resto.db.ByValueCachedEntity;
import resto.db.CachedEntity;
import resto.db.ConverterGenerics;
import resto.db.EntitiesUpdateItem;
import resto.db.Entity;
import resto.db.EntityList;
import resto.db.Guid;
import resto.db.PagingResultList;
import resto.db.PersistedEntity;
import resto.db.TypesUtil;
import resto.db.XmlAsValue;
import resto.tool.classconverter.TypeConverter;
import resto.utils.Exceptions;
import resto.utils.Pair;
import resto.utils.collect.UnionIterator;
import resto.utils.math.Decimal;
import resto.utils.reflect.GenericType;

/**
 * Converts Java types to C# types.
 */
public class CSharpTypeConverter implements TypeConverter {

    /**
     * Identifiers reported as reserved by getReservedWords; the set keeps this listing order and
     * cannot be modified by callers.
     */
    private static final Collection<String> RESERVED_WORDS =
            Collections.unmodifiableSet(
                    Sets.newLinkedHashSet(
                            Arrays.asList(
                                    "event",
                                    "delegate",
                                    "Type",
                                    "out",
                                    "readonly"
                            )
                    )
            );
    /**
     * C# names returned by getValueTypes; the set keeps this listing order and cannot be modified
     * by callers.
     */
    private static final Collection<String> VALUE_TYPES =
            Collections.unmodifiableSet(
                    Sets.newLinkedHashSet(
                            Arrays.asList(
                                    "int",
                                    "bool",
                                    "long",
                                    "decimal",
                                    "double",
                                    "Guid",
                                    "short",
                                    "sbyte",
                                    "char",
                                    "float",
                                    "DateTime",
                                    "TimeSpan"
                            )
                    )
            );

    /**
     * LinkedHashMap because the canonical-type loop below walks entries in registration order.
     * Moving a put changes which Java class becomes canonical for a C# name.
     */
    private static final Map<Class, String> CSHARP_TYPE_MAPPING = new LinkedHashMap<>();
    /**
     * Maps each mapped non-primitive, non-interface class to the first such class registered under
     * the same C# name. For example, java.sql.Date maps to java.util.Date.
     */
    private static final Map<Class, Class> CANONICAL_TYPES;
    /**
     * Raw types whose C# form gets a trailing '?' unless the element carries NotNull. Primitives
     * are never added, so int stays "int" while Integer becomes "int?".
     */
    private static final Set<Class> FORCED_NULLABLE_TYPES = new HashSet<>();


    static {
        // === Mapping of Java Types to .NET types; registration order matters for canonical types (negligible for lookup)

        CSHARP_TYPE_MAPPING.put(void.class, "void");
        // Registered after void.class, but void.class is primitive and is skipped by the canonical
        // loop, so Void is canonical for "void".
        CSHARP_TYPE_MAPPING.put(Void.class, "void");

        CSHARP_TYPE_MAPPING.put(String.class, "string");

        // "Type" is also listed in RESERVED_WORDS.
        CSHARP_TYPE_MAPPING.put(Class.class, "Type");
        CSHARP_TYPE_MAPPING.put(Field.class, "System.Reflection.FieldInfo");

        // int is primitive, so Integer below becomes the canonical class for "int".
        CSHARP_TYPE_MAPPING.put(int.class, "int");
        CSHARP_TYPE_MAPPING.put(Integer.class, "int");
        FORCED_NULLABLE_TYPES.add(Integer.class);

        CSHARP_TYPE_MAPPING.put(long.class, "long");
        CSHARP_TYPE_MAPPING.put(Long.class, "long");
        FORCED_NULLABLE_TYPES.add(Long.class);

        CSHARP_TYPE_MAPPING.put(short.class, "short");
        CSHARP_TYPE_MAPPING.put(Short.class, "short");
        FORCED_NULLABLE_TYPES.add(Short.class);

        // Java byte is signed, so it maps to sbyte rather than byte.
        CSHARP_TYPE_MAPPING.put(byte.class, "sbyte");
        CSHARP_TYPE_MAPPING.put(Byte.class, "sbyte");
        FORCED_NULLABLE_TYPES.add(Byte.class);

        CSHARP_TYPE_MAPPING.put(boolean.class, "bool");
        CSHARP_TYPE_MAPPING.put(Boolean.class, "bool");
        FORCED_NULLABLE_TYPES.add(Boolean.class);

        CSHARP_TYPE_MAPPING.put(char.class, "char");
        CSHARP_TYPE_MAPPING.put(Character.class, "char");
        FORCED_NULLABLE_TYPES.add(Character.class);

        CSHARP_TYPE_MAPPING.put(double.class, "double");
        CSHARP_TYPE_MAPPING.put(Double.class, "double");
        FORCED_NULLABLE_TYPES.add(Double.class);

        CSHARP_TYPE_MAPPING.put(float.class, "float");
        CSHARP_TYPE_MAPPING.put(Float.class, "float");
        FORCED_NULLABLE_TYPES.add(Float.class);

        // BigDecimal is registered first, so it stays canonical for "decimal" and Decimal maps to
        // it.
        CSHARP_TYPE_MAPPING.put(BigDecimal.class, "decimal");
        FORCED_NULLABLE_TYPES.add(BigDecimal.class);

        CSHARP_TYPE_MAPPING.put(Decimal.class, "decimal");
        FORCED_NULLABLE_TYPES.add(Decimal.class);

        // java.util.Date comes first, so every later DateTime-mapped class is canonicalised to
        // Date.
        CSHARP_TYPE_MAPPING.put(Date.class, "DateTime");
        CSHARP_TYPE_MAPPING.put(java.sql.Date.class, "DateTime");
        CSHARP_TYPE_MAPPING.put(Timestamp.class, "DateTime");
        CSHARP_TYPE_MAPPING.put(LocalDate.class, "DateTime");
        CSHARP_TYPE_MAPPING.put(LocalDateTime.class, "DateTime");
        CSHARP_TYPE_MAPPING.put(DateTime.class, "DateTime");
        CSHARP_TYPE_MAPPING.put(org.joda.time.LocalDate.class, "DateTime");
        CSHARP_TYPE_MAPPING.put(org.joda.time.LocalDateTime.class, "DateTime");
        FORCED_NULLABLE_TYPES.add(Date.class);
        FORCED_NULLABLE_TYPES.add(java.sql.Date.class);
        FORCED_NULLABLE_TYPES.add(Timestamp.class);
        FORCED_NULLABLE_TYPES.add(LocalDate.class);
        FORCED_NULLABLE_TYPES.add(LocalDateTime.class);
        FORCED_NULLABLE_TYPES.add(DateTime.class);
        FORCED_NULLABLE_TYPES.add(org.joda.time.LocalDate.class);
        FORCED_NULLABLE_TYPES.add(org.joda.time.LocalDateTime.class);

        CSHARP_TYPE_MAPPING.put(Time.class, "TimeSpan");
        CSHARP_TYPE_MAPPING.put(LocalTime.class, "TimeSpan");
        CSHARP_TYPE_MAPPING.put(org.joda.time.LocalTime.class, "TimeSpan");
        FORCED_NULLABLE_TYPES.add(Time.class);
        FORCED_NULLABLE_TYPES.add(LocalTime.class);
        FORCED_NULLABLE_TYPES.add(org.joda.time.LocalTime.class);

        CSHARP_TYPE_MAPPING.put(Object.class, "Object");

        CSHARP_TYPE_MAPPING.put(Guid.class, "Guid");
        FORCED_NULLABLE_TYPES.add(Guid.class);

        CSHARP_TYPE_MAPPING.put(PersistedEntity.class, "PersistedEntity");
        CSHARP_TYPE_MAPPING.put(Entity.class, "Entity");
        CSHARP_TYPE_MAPPING.put(CachedEntity.class, "CachedEntity");

        CSHARP_TYPE_MAPPING.put(EntityList.class, "EntityList");
        CSHARP_TYPE_MAPPING.put(ByValue.class, "ByValue");

        // todo: some kind of @DataClass
        CSHARP_TYPE_MAPPING.put(Pair.class, "Pair");

        // Shares the C# name "ByValue" with ByValue.class, so both produce the same C# text.
        CSHARP_TYPE_MAPPING.put(ByValueCachedEntity.class, "ByValue");
        CSHARP_TYPE_MAPPING.put(XmlAsValue.class, "XmlAsValue");

        CSHARP_TYPE_MAPPING.put(EntitiesUpdate.class, "EntitiesUpdate");
        CSHARP_TYPE_MAPPING.put(EntitiesUpdateItem.class, "EntitiesUpdateItem");

        CSHARP_TYPE_MAPPING.put(Comparable.class, "IComparable");

        // collections
        CSHARP_TYPE_MAPPING.put(Collection.class, "ICollection");
        // Set is an interface and is skipped by the canonical loop, so HashSet is the canonical
        // class for "HashSet".
        CSHARP_TYPE_MAPPING.put(Set.class, "HashSet");
        CSHARP_TYPE_MAPPING.put(HashSet.class, "HashSet");
        CSHARP_TYPE_MAPPING.put(LinkedHashSet.class, "HashSet");

        CSHARP_TYPE_MAPPING.put(List.class, "List");
        CSHARP_TYPE_MAPPING.put(ArrayList.class, "List");
        CSHARP_TYPE_MAPPING.put(LinkedList.class, "List");
        // Sorted sets, iterators and paging results all become List, so any ordering guarantee of
        // the Java type is not carried by the C# name.
        CSHARP_TYPE_MAPPING.put(TreeSet.class, "List");
        CSHARP_TYPE_MAPPING.put(SortedSet.class, "List");
        CSHARP_TYPE_MAPPING.put(Iterator.class, "List");
        CSHARP_TYPE_MAPPING.put(PagingResultList.class, "List");
        CSHARP_TYPE_MAPPING.put(UnionIterator.class, "List");

        CSHARP_TYPE_MAPPING.put(Map.class, "Dictionary");
        CSHARP_TYPE_MAPPING.put(SortedMap.class, "Dictionary");
        CSHARP_TYPE_MAPPING.put(NavigableMap.class, "Dictionary");
        CSHARP_TYPE_MAPPING.put(HashMap.class, "Dictionary");
        CSHARP_TYPE_MAPPING.put(TreeMap.class, "Dictionary");
        CSHARP_TYPE_MAPPING.put(LinkedHashMap.class, "Dictionary");

        CSHARP_TYPE_MAPPING.put(Exception.class, "Exception");


        //==== Canonical types mapping: the first registered non-primitive, non-interface class for each C# name.
        // (todo) this needs rewrite using annotations similar to DataClass

        CANONICAL_TYPES = new LinkedHashMap<>();
        // Holds the first qualifying class seen for each C# name. Later classes with that name are
        // pointed at it.
        Map<String, Class> csNames = new HashMap<>();
        for (Map.Entry<Class, String> classStringEntry : CSHARP_TYPE_MAPPING.entrySet()) {
            String csName = classStringEntry.getValue();
            // Primitives and interfaces are never canonical and get no entry. getCanonicalType
            // therefore returns them unchanged.
            if (!classStringEntry.getKey().isPrimitive() && !classStringEntry.getKey().isInterface()) {
                if (csNames.containsKey(csName)) {
                    CANONICAL_TYPES.put(classStringEntry.getKey(), csNames.get(csName));
                } else {
                    csNames.put(csName, classStringEntry.getKey());
                    CANONICAL_TYPES.put(classStringEntry.getKey(), classStringEntry.getKey());
                }
            }
        }
    }

    // ==================================================================================================================
    // == INTERFACE
    // ==================================================================================================================

    /**
     * Converts type of field to C# type.
     *
     * @param field field to be converted
     * @return Pair of values: whether the type uses a Java TypeVariable, and the C# type
     */
    public static Pair<Boolean, String> convertFieldTypeToCSharp(Field field) {
        // Declaring classes annotated with ConverterGenerics keep their type variables by name
        // instead of resolving them.
        return convertToCSharp(field.getGenericType(), field.getAnnotations(),
                field.getDeclaringClass().isAnnotationPresent(ConverterGenerics.class));
    }

    /**
     * Converts return type of method to C# type.
     *
     * @param method method whose return type is converted
     * @return C# type
     */
    public static String convertReturnType(Method method) {
        return convertToCSharp(method.getGenericReturnType(), method.getAnnotations(),
                method.getDeclaringClass().isAnnotationPresent(ConverterGenerics.class)).getSecondStrict();
    }

    /**
     * Converts type of a method's i'th argument to C# type.
     * If the argument's type is forced nullable and annotation {@link NotNull} is not present
     * on the argument then "?" is added to the type.
     *
     * @param method method with its i'th argument to be converted
     * @param index  an index of i'th argument (started with 0)
     * @return C# type
     */
    public static String convertArgumentType(Method method, int index) {
        // An index outside the parameter range throws ArrayIndexOutOfBoundsException from the
        // array access.
        return convertToCSharp(method.getGenericParameterTypes()[index],
                method.getParameterAnnotations()[index],
                method.getDeclaringClass().isAnnotationPresent(ConverterGenerics.class)).getSecondStrict();
    }

    /**
     * Converts type to C# type. If the type is forced nullable and the given annotations
     * do not contain {@link NotNull} - "?" will be added.
     *
     * @param type  Any type.
     * @param annotations annotations of the converted element
     * @param retainTypeVariables retains type variables
     * @return Pair of values: the first is true if a returned type is for a Java's TypeVariable (otherwise false);
     * the second is a C# type itself.
     */
    public static Pair<Boolean, String> convertToCSharp(Type type,
                                                        Annotation[] annotations,
                                                        boolean retainTypeVariables) {
        // The '?' is appended to the whole converted text. For example, a field of type Integer
        // without NotNull gives "int?".
        Pair<Boolean, String> pair = convertToCSharp(type, retainTypeVariables);
        // Nullability is decided from the raw type only, so type arguments never add '?'.
        if (isForcedNullable(annotations, GenericType.of(type).getRawType()))
            pair = Pair.create(pair.getFirstStrict(), pair.getSecondStrict() + '?');
        return pair;
    }

    /**
     * Converts type to C# type.
     *
     * @param type                Any type.
     * @param retainTypeVariables retains type variables
     * @return Pair of values: the first is true if a returned type is for a Java's TypeVariable (otherwise false);
     * the second is a C# type itself.
     */
    public static Pair<Boolean, String> convertToCSharp(Type type, boolean retainTypeVariables) {
        return convertType(type, true, retainTypeVariables);
    }

    /**
     * Converts type to Java type name (as a string) using simple class names.
     *
     * @param type the type to convert to Java type name.
     */
    public static String convertToJava(Type type) {
        // Java output always retains type variables and prints mapped classes by simple name.
        return convertType(type, false, true).getSecondStrict();
    }

    /**
     * Checks if a type should be explicitly nullable in C#.
     *
     * @param annotations annotations
     * @return true if a type should be explicitly nullable in C# else false
     */
    public static boolean isForcedNullable(Annotation[] annotations, Class rawType) {
        // Null annotations mean no '?' at all, even for a forced-nullable type.
        if (annotations == null)
            return false;
        for (Annotation annotation : annotations) {
            // Any NotNull annotation suppresses '?'; the position of the annotation in the array
            // does not matter.
            if (annotation instanceof NotNull)
                return false;
        }
        return isForcedNullableType(rawType);
    }

    /**
     * Checks if a C# type should be explicitly nullable.
     *
     * @param rawType the Java raw type to convert.
     * @return true if a type should be explicitly nullable in C# else false
     */
    public static boolean isForcedNullableType(Class rawType) {
        return FORCED_NULLABLE_TYPES.contains(rawType);
    }


    /** Basic Java=>C# types **/
    public static Collection<Class> getCanonicalBasicTypes (){
        // Values come from a LinkedHashMap, so the same class appears once per mapped class that
        // points to it. For example, Date appears once for each DateTime-mapped class.
        return CANONICAL_TYPES.values();
    }

    /**
     * Converts Class to canonical representation so that there will be only one class for cs class map (e.g. Date
     * for DateTime)
     */
    public static Class getCanonicalType(Class cls) {
        Class canonicalClass = CANONICAL_TYPES.get(cls);
        // Classes with no canonical entry, including unmapped, primitive and interface classes,
        // are returned as given.
        return canonicalClass != null ? canonicalClass : cls;
    }


    public static boolean isBasicType(Class cls) {
        // Only exact class keys count, so subclasses of mapped types are not basic.
        return CSHARP_TYPE_MAPPING.containsKey(cls);
    }

    public static String getCSharpTypeDeclaration(Class cls) {
        // Returns null for classes that are not registered.
        return CSHARP_TYPE_MAPPING.get(cls);
    }

    /**
     * Converts type to C# type or Java type name (as a string).
     *
     * @param type        the type to convert (must be a Java type or primitive class).
     * @param toCSharp    if true then generates C#, otherwise Java.
     * @param retainTypeVariables retains type variables
     */
    private static Pair<Boolean, String> convertType(Type type, boolean toCSharp, boolean retainTypeVariables) {
        GenericType helper = GenericType.of(type);
        Class cls = helper.getRawType();
        Type[] args = helper.getActualTypeArguments();
        // A type variable is emitted by its own name, with the flag set to true, only when
        // variables are retained.
        if (helper.getTypeVariableName() != null && retainTypeVariables)
            return Pair.create(true, helper.getTypeVariableName());
        return convertType(cls, args, toCSharp, retainTypeVariables);
    }

    /**
     * Converts raw type and type arguments to C# type or Java type name (as a string).
     *
     * @param cls         the type to convert (must be a Java type or primitive class).
     * @param typeArgs    actual type arguments.
     * @param toCSharp    if true then generates C#, otherwise Java.
     * @param retainTypeVariables retains type variables
     */
    private static Pair<Boolean, String> convertType(Class cls, Type[] typeArgs, boolean toCSharp, boolean retainTypeVariables) {
        StringBuilder typeArgsString = new StringBuilder();
        boolean isTypeVariable = false;
        // Type arguments are rendered only for mapped types or when variables are retained.
        // Otherwise an unmapped generic loses its arguments.
        if (typeArgs.length > 0 && (CSharpTypeConverter.isBasicType(cls) || retainTypeVariables)) {
            typeArgsString.append("<");
            for (int i = 0; i < typeArgs.length; i++) {
                Type arg = typeArgs[i];
                Pair<Boolean, String> pair = convertType(arg, toCSharp, retainTypeVariables);
                // The flag becomes true if any nested argument, at any depth, resolved to a type
                // variable.
                isTypeVariable |= pair.getFirstStrict();
                String argType = pair.getSecondStrict();
                // Arguments are joined by ", ". For example, Map<String, Integer> becomes
                // "Dictionary<string, int>".
                if (i > 0) typeArgsString.append(", ");
                typeArgsString.append(argType);
            }
            typeArgsString.append(">");
        }
        // Mapped types take precedence over the retainTypeVariables fallback.
        if (CSHARP_TYPE_MAPPING.containsKey(cls)) {
            String typeName = toCSharp ? CSHARP_TYPE_MAPPING.get(cls) : cls.getSimpleName();
            // Data classes are emitted without type arguments, and the flag is reset to false even
            // if an argument was a variable.
            if (TypesUtil.isDataClass(cls))
                return Pair.create(false, typeName);
            else
                return Pair.create(isTypeVariable, typeName + typeArgsString);
        } else if (retainTypeVariables) {
            // Unmapped classes are printed by simple name when variables are retained, with no
            // data-class check.
            return Pair.create(isTypeVariable, cls.getSimpleName() + typeArgsString);
        } else		if (!cls.getName().startsWith("java."))
			if (!TypesUtil.isConvertibleDataClass(cls))
				throw RestoException.format("Class is not converted (try to declare it as @DataClass): %s", cls.getName());
			else
				return Pair.create(false, cls.getSimpleName());
		else
			throw RestoException.format("Cannot convert type: %s%s", cls, typeArgsString);
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Collection<String> getReservedWords() {
        return RESERVED_WORDS;
    }

    @Override
    @org.jetbrains.annotations.NotNull
    public Collection<String> getValueTypes() {
        return VALUE_TYPES;
    }

    @org.jetbrains.annotations.NotNull
    public static String convertToSharpMethodOrPropertyName(@org.jetbrains.annotations.NotNull String javaName) {
        // The first character must be lowercase. An empty name throws
        // StringIndexOutOfBoundsException from charAt.
        if (!Character.isLowerCase(javaName.charAt(0))) {
            throw Exceptions.illegalArgument("Do not start method or field name with uppercase letter: %s", javaName);
        }
        // For example, "getName" becomes "GetName"; only the first character changes.
        return Character.toUpperCase(javaName.charAt(0)) + javaName.substring(1);
    }
}
