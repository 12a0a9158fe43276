/*
 * A projection that adds no columns to the query and returns its fixed value for every row.
 * getNull always hands out one shared instance holding null, while getInstance builds a new one on
 * each call. Equality and hash use only the held value, so two projections with equal values count
 * as the same grouping.
 */
package resto.db.hibernate;

import java.util.List;
import java.util.Objects;

import org.hibernate.criterion.ProjectionList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A projection that selects nothing and gives the same value for every row, for a grouping that
 * must not split the rows.
 */
public final class ConstantProjection<T> implements TypedProjection<T> {

    /**
     * The unchecked cast in getNull works because this instance holds null, which fits any T.
     */
    private static final ConstantProjection<?> NULL = new ConstantProjection<>(null);

    @Nullable
    private final T value;

    private ConstantProjection(@Nullable T value) {
        this.value = value;
    }

    @NotNull
    public static <T> ConstantProjection<T> getInstance(@Nullable T value) {
        return new ConstantProjection<>(value);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public static <T> ConstantProjection<T> getNull() {
        return (ConstantProjection<T>) NULL;
    }

    /**
     * Adds no column, so the query selects nothing for this projection.
     */
    @Override
    public void appendTo(ProjectionList projectionList) {
    }

    @Override
    @Nullable
    public T transformResult(List<Object> values) {
        // The row's values are ignored.
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConstantProjection && Objects.equals(value, ((ConstantProjection<?>) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "constant(" + value + ")";
    }
}
