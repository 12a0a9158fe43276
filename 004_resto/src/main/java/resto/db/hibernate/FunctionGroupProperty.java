package resto.db.hibernate;

import java.util.Collection;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SQL expression over other properties (for example {@code coalesce(?, ?)}) that can be grouped by
 * and filtered by a set of values: an IN over an expression is written as comparisons of the
 * expression with each value.
 */
public class FunctionGroupProperty<T extends Comparable<? super T>> extends FunctionProperty<T> {

    public FunctionGroupProperty(String function, @Nullable List<? extends Property<?>> parameters, Type type) {
        super(function, parameters, type);
    }

    /**
     * The expression equals one of the values; a null among them also matches NULL, a null
     * collection matches everything and an empty one nothing.
     */
    @NotNull
    public Criterion isIn(@Nullable Collection<? extends T> values) {
        return isIn(PropertyValues.<T>ofLegacy(values));
    }

    /**
     * The expression equals none of the values; NULL passes unless null is among them.
     */
    @NotNull
    public Criterion isNotIn(@NotNull Collection<? extends T> values) {
        Criterion criterion = Restrictions.not(isIn(values));
        // NOT (x IN ...) is unknown when x is NULL, so those rows would drop out. The added IS
        // NULL keeps them. When null is among the values, isIn already matches NULL and the NOT
        // excludes those rows.
        if (!values.contains(null)) {
            criterion = Restrictions.or(criterion, isNull());
        }
        return criterion;
    }

    @Override
    protected Criterion isStrictIn(Collection<? extends T> values) {
        // One comparison per value, joined with OR. Callers pass a non-empty collection without
        // null (see Property.isStrictIn).
        Disjunction disjunction = Restrictions.disjunction();
        for (T value : values) {
            disjunction.add(isStrictEqualTo(value));
        }
        return disjunction;
    }
}
