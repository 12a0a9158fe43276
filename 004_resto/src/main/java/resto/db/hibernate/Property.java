package resto.db.hibernate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.reflect.ReflectionUtil;

/**
 * Поле сущности для построения Hibernate Criteria: условия на значение поля и проекции с ним.
 * The name is a property path of the criteria's entity, optionally prefixed with a criteria
 * alias ("alias.property").
 *
 * @param <T> type of the property's value
 */
public class Property<T> implements PropertyCriteriaBuilder<T> {

    /**
     * Compiled once. The backslash makes the dot literal, because a bare "." would match any
     * character.
     */
    private static final Pattern PATTERN_DOT = Pattern.compile("\\.");

    @NonNls
    @NotNull
    protected final String name;

    public Property(@NonNls @NotNull String name) {
        this.name = name;
    }

    /**
     * The same property seen with another set of operations.
     */
    protected Property(@NotNull Property<? super T> property) {
        this.name = property.name;
    }

    @NonNls
    @NotNull
    public String getName() {
        return name;
    }

    /**
     * "alias" and "date" give "alias.date".
     */
    @NotNull
    protected String tableAliasString(@NotNull String alias) {
        return alias + '.' + name;
    }

    /**
     * The same property of the entity joined under the criteria alias.
     */
    @NotNull
    public Property<T> tableAlias(@NotNull String alias) {
        // The result is always a plain Property, so the operations and overrides of subclasses are
        // not carried over.
        return new Property<>(tableAliasString(alias));
    }

    /**
     * Reads the property's value from an entity in memory, following the dotted path through
     * the fields; a null on the way gives null. The name must not start with a criteria alias.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public T getValue(@Nullable Object object) {
        Object value = object;
        for (String fieldName : PATTERN_DOT.split(name)) {
            if (value == null) {
                return null;
            }
            value = ReflectionUtil.getFieldByReflection(value, fieldName);
        }
        return (T) value;
    }

    //~ Criteria -------------------------------------------------------------------------------------------------------

    /**
     * A null value gives the IS NULL condition.
     */
    @Override
    public Criterion isEqualTo(@Nullable T value) {
        // Null maps to IS NULL because "= NULL" matches no row in SQL.
        return value == null ? isNull() : isStrictEqualTo(value);
    }

    /**
     * A null value gives the IS NOT NULL condition; otherwise rows where the property is NULL do
     * not match, as in SQL.
     */
    public Criterion isNotEqualTo(@Nullable T value) {
        return value == null ? isNotNull() : Restrictions.ne(name, value);
    }

    public Criterion isNull() {
        return Restrictions.isNull(name);
    }

    /**
     * Equality to the value; a null value sets no condition.
     */
    public Criterion isOptionalEqualTo(@Nullable T value) {
        // A null value disables the filter instead of matching NULL rows. This differs from
        // isEqualTo.
        return value == null ? RestrictionUtils.TRUE_CRITERION : isStrictEqualTo(value);
    }

    /**
     * The property's value is none of the values (rows where it is NULL match too); no values set
     * no condition.
     */
    public Criterion isNotIn(@NotNull Collection<? extends T> values) {
        // No values set no condition, and no empty IN list is written.
        if (values.isEmpty()) {
            return RestrictionUtils.TRUE_CRITERION;
        }
        // NOT IN alone would drop NULL rows, because NOT (NULL IN ...) is unknown. The IS NULL
        // branch keeps them.
        return Restrictions.or(Restrictions.not(isStrictIn(values)), isNull());
    }

    /** The property's value is none of the values (see {@link #isNotIn(Collection)}). */
    @SuppressWarnings("unchecked")
    public Criterion isNotIn(T... values) {
        return isNotIn(java.util.Arrays.asList(values));
    }

    @Override
    public Criterion isNotNull() {
        return Restrictions.isNotNull(name);
    }

    /**
     * A disabled filter (no value set) matches every row and an empty set matches none. A null
     * among the values also matches rows where the property is NULL.
     */
    public Criterion isIn(@NotNull PropertyValues<? extends T> values) {
        Set<? extends T> set = values.getValues();
        if (set == null) {
            // A null set means the filter is off.
            return RestrictionUtils.TRUE_CRITERION;
        }
        if (set.isEmpty()) {
            // An empty set matches nothing and never writes "in ()".
            return RestrictionUtils.FALSE_CRITERION;
        }
        if (!set.contains(null)) {
            return isStrictIn(set);
        }
        // Example: {1, null, 2} gives "(prop in (1, 2) or prop is null)", while {null} alone gives
        // just "prop is null".
        List<T> notNullValues = new ArrayList<>(set.size());
        for (T value : set) {
            if (value != null) {
                notNullValues.add(value);
            }
        }
        return notNullValues.isEmpty() ? isNull() : Restrictions.or(isStrictIn(notNullValues), isNull());
    }

    /**
     * The property's value is among the values the subquery selects.
     */
    public Criterion isIn(@NotNull DetachedCriteria subquery) {
        return Subqueries.propertyIn(name, subquery);
    }

    /**
     * The LIKE condition on the property: the text matched as the mode says (anywhere, at the start...).
     */
    public Criterion like(@NotNull String value, @NotNull MatchMode matchMode) {
        return Restrictions.like(name, value, matchMode);
    }

    protected Criterion isStrictEqualTo(@NotNull T value) {
        return Restrictions.eq(name, value);
    }

    /**
     * @param values not empty and without null
     */
    protected Criterion isStrictIn(Collection<? extends T> values) {
        // The values must be non-empty and free of null. isIn and isNotIn ensure the first, and
        // isIn also strips null.
        return new InValuesExpression(name, values.toArray());
    }

    //~ Projections ----------------------------------------------------------------------------------------------------

    public Projection value() {
        return Projections.property(name);
    }

    /**
     * The value, also added to GROUP BY.
     */
    public Projection groupBy() {
        return Projections.groupProperty(name);
    }

    /** The distinct values, typed. */
    public TypedProjection<T> typedDistinctValue() {
        Property<T> property = this;
        return new PropertyTypedProjection<T, T>(this) {
            @Override
            protected Projection createProjection() {
                return property.distinctValue();
            }
        };
    }

    public Projection distinctValue() {
        return Projections.distinct(value());
    }

    public Projection count() {
        return Projections.count(name);
    }

    public Projection countDistinct() {
        return Projections.countDistinct(name);
    }

    @Override
    public TypedProjection<T> typedValue() {
        //noinspection serial
        return new PropertyTypedProjection<T, T>(this) {
            @Override
            protected Projection createProjection() {
                return value();
            }
        };
    }

    @Override
    public TypedProjection<T> typedGroupValue() {
        //noinspection serial
        return new PropertyTypedProjection<T, T>(this) {
            @Override
            protected Projection createProjection() {
                return groupBy();
            }

            @Override
            public String toString() {
                return "GROUP BY(" + super.toString() + ")";
            }
        };
    }

    //~ Object ---------------------------------------------------------------------------------------------------------

    /**
     * Properties of the same class with the same text are equal: the name, or the expression of
     * a property that stands for an SQL expression. A change of that expression changes the hash
     * code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equality goes through toString, and hashCode does too, so the two stay consistent.
        // Subclasses that override toString change what counts as equal.
        return toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
