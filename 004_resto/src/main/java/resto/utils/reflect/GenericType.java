package resto.utils.reflect;

import com.google.common.collect.MapMaker;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;

/**
 * Информация об обобщенном одном типе поля (либо параметре метода).
 * Содержит не более одной переменной типа.
 *
 * Этот класс не создается напрямую, вместо этого вызывается {@link #of(java.lang.reflect.Type)}.
 *
 * @noinspection WeakerAccess, UnusedDeclaration
 */
public class GenericType {

    /**
     * Cache keyed by the reflective Type, so repeated lookups for the same field type share one
     * instance.
     */
    private final static ConcurrentMap<Type, GenericType> TYPES =
            new MapMaker().makeMap();
    public final static Type[] NO_TYPES_ARRAY = new Type[0];


    // null, если переменной типа нет
    private String typeVariableName;
    private final Class<?> cls;
    private final ParameterizedType ptype;

    /**
     * Unwraps the type step by step until it reaches a Class or ParameterizedType. Wildcards are
     * replaced by their single upper bound, and a type variable is replaced by its single bound.
     * For example, with T extends List<String>, the result records "T" with cls List and a ptype.
     */
    private GenericType(@NotNull Type type) {
        Type t = type;
        while (true) {
            if (t instanceof WildcardType) {
                //TODO: поддержка других видов параметров: верхний и нижний typeboundary
                final Type[] upperBounds = ((WildcardType) t).getUpperBounds();
                final Type[] lowerBounds = ((WildcardType) t).getLowerBounds();

                if (lowerBounds!=null && lowerBounds.length > 0) {
                    throw RestoException.format("Cannot convert wildcard type with lower bounds: %s", t);
                }

                if (upperBounds == null || upperBounds.length == 0) {
                    throw RestoException.format("Cannot convert wildcard type without upper bounds: %s", t);
                }
                if (upperBounds.length > 1) {
                    throw RestoException.format("Cannot convert wildcard type with multiple upper bounds: %s", t);
                }
                // An unbounded "?" reports Object as its upper bound, so it resolves to Object.
                t = upperBounds[0];
            } else if (t instanceof ParameterizedType) {
                this.ptype = (ParameterizedType) t;
                this.cls = (Class<?>) this.ptype.getRawType();
                return;
            } else if (t instanceof Class) {
                this.cls = (Class<?>) t;
                this.ptype = null;
                return;
            } else if (t instanceof TypeVariable) {
                // Only one type variable is allowed along the chain, so a variable bounded by
                // another variable is rejected.
                if (typeVariableName != null) {
                    throw RestoException.format("More than one type variable name for %s: %s and %s",
                            t, typeVariableName, ((TypeVariable) t).getName()
                    );
                }
                this.typeVariableName = ((TypeVariable) t).getName();
                Type[] types = ((TypeVariable) t).getBounds();
                // A multi-bound variable such as T extends A & B is rejected rather than picking
                // one bound.
                if (types.length != 1) {
                    throw RestoException.format("Cannot determine type variable bounds for %s", t);
                }
                t = types[0];
            } else {
                throw RestoException.format("Unsupported field type %s(%s)", t, t.getClass());
            }
        }
    }

    /**
     * The check and insert are not atomic, so two threads may both construct an instance.
     * putIfAbsent makes both return the same instance that won, and the losing one is discarded.
     */
    public static @NotNull GenericType of(Type type) {
        GenericType genericType = TYPES.get(type);
        if (genericType == null) {
            GenericType newGenericType = new GenericType(type);
            genericType = TYPES.putIfAbsent(type, newGenericType);
            if (genericType == null) {
                genericType = newGenericType;
            }
        }
        return genericType;
    }

    /**
     * Возвращает имя единственной переменной типа
     * @return имя единственной переменной типа
     */
    public @Nullable String getTypeVariableName() {
        return typeVariableName;
    }

    /**
     * Если в качестве параметра был передан Class, то это точно он.
     * Если в качестве параметра был передан ParameterizedType, то это его ParameterizedType#getRawType().
     * Для переменной типа и wildcard — класс (или raw type) верхней границы.
     * @return внутренний класс
     */
    public Class getRawType() {
        return cls;
    }

    /**
     * Возвращает ParameterizedType, если он был задан в конструкторе. Либо null в других случаях
     * @return ParameterizeType либо null.
     */
    public @Nullable ParameterizedType getParameterizedType() {
        return ptype;
    }

    /**
     * Если был передан в конструкторе ParameterizedType, то возвращает ParameterizedType#getActualTypeArguments()
     * Во всех остальных случаях возвращает пустой массив. Не null.
     * @return ParameterizedType#getActualTypeArguments() или пустой массив
     */
    public @NotNull Type[] getActualTypeArguments() {
        final Type[] actualTypeArguments;
        // Returns a shared empty array for non-parameterized types, so callers must not write into
        // it.
        if (ptype == null) {
            actualTypeArguments = NO_TYPES_ARRAY;
        } else {
            actualTypeArguments = ptype.getActualTypeArguments();
        }
        return actualTypeArguments;
    }

}
