package resto.db.hibernate;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import resto.utils.Exceptions;

/**
 * Результат запроса к базе.
 * Позволяет обращаться к нетипизированному результату {@link #getValues()}. При этом изменять его нельзя.
 */
public class CriteriaResult {
    /**
     * Insertion order is kept, so getValues and toString list projections in the order they were
     * added. Lookup relies on the projections' equals and hashCode.
     */
    private final Map<TypedProjection<?>, Object> values = new LinkedHashMap<>();

    /**
     * Предпочтительный способ добавить в результат значение по проекции, потому что он использует преобразователь.
     *
     * @param projection проекция, значение которой надо добавить в результат
     * @param columns    все значения полученных колонок запроса
     */
    public <T> void transformPut(TypedProjection<T> projection, List<Object> columns) {
        //noinspection unchecked,RedundantCast
        put(projection, projection.transformResult(columns));
    }

    /**
     * Добавить значение по проекции
     *
     * @param projection проекция, значение которой надо добавить в результат
     * @param value      значение проекции
     */
    public <T> void put(TypedProjection<T> projection, T value) {
        //noinspection unchecked
        values.put(projection, value);
    }

    /**
     * Tells a projection stored with a null value apart from one that was never added.
     */
    public boolean contains(TypedProjection<?> projection) {
        return values.containsKey(projection);
    }

    @Nullable
    public <T> T get(TypedProjection<T> projection) {
        // Asking for a projection that was never added is a caller error. A stored null is
        // returned as null.
        if (!contains(projection)) {
            throw Exceptions.illegalArgument("Projection was not included in result: %s", projection);
        }
        //noinspection unchecked
        return (T) values.get(projection);
    }

    @Nullable
    public <T> T get(TypedProjection<T> projection, @Nullable T defaultValue) {
        // The default applies only when the projection is absent; a stored null is still returned
        // as null.
        if (!contains(projection)) {
            return defaultValue;
        }
        //noinspection unchecked
        return (T) values.get(projection);
    }

    /**
     * A read-only view over the live map, so values added later are visible through it.
     */
    public Map<TypedProjection<?>, Object> getValues() {
        return Collections.unmodifiableMap(values);
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CriteriaResult)) return false;

        CriteriaResult that = (CriteriaResult) o;
        return values.equals(that.values);
    }

    @Override public int hashCode() {
        return values.hashCode();
    }

    @Override public String toString() {
        return values.toString();
    }
}
