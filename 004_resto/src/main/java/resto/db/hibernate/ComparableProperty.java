/*
 * Builds Hibernate restrictions, sort orders and aggregate projections for one named property
 * whose values can be ordered. Every range method funnels into greaterCondition and lessCondition,
 * where a null bound means no limit and becomes an always-true criterion. The typed projection
 * methods wrap the untyped ones so results can be read back by type, and satisfies turns an
 * IntervalCriteria into a restriction, deciding whether rows with a null value fall inside an
 * open-ended interval.
 */
package resto.db.hibernate;

import java.util.Arrays;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.index.IntervalCriteria;

/**
 * Поле, значение которого можно сравнить (больше/меньше).
 */
public class ComparableProperty<T extends Comparable<? super T>> extends Property<T> {
    public ComparableProperty(@NonNls String name) {
        super(name);
    }

    /**
     * Returns a new instance rather than altering this one, so the unaliased property stays
     * usable.
     */
    @NotNull public ComparableProperty<T> tableAlias(@NotNull String alias) {//перекрывается ради ковариантного возвращаемого типа
        return new ComparableProperty<>(tableAliasString(alias));
    }

    /**
     * Passing null to any of these four methods yields RestrictionUtils.TRUE_CRITERION, which puts
     * no limit on the query.
     */
    public Criterion greaterOrEquals(@Nullable T value) {
        return greaterCondition(value, true);
    }

    public Criterion greaterThan(@Nullable T value) {
        return greaterCondition(value, false);
    }

    public Criterion lessOrEquals(@Nullable T value) {
        return lessCondition(value, true);
    }

    public Criterion lessThan(@Nullable T value) {
        return lessCondition(value, false);
    }

    /**
     * The four between variants only choose the inclusivity flags; for example
     * betweenIncludingLower(5, 10) gives name >= 5 AND name < 10.
     */
    public final Criterion betweenExclusive(@Nullable T lower, @Nullable T higher) {
        return between(lower, false, higher, false);
    }

    public final Criterion betweenInclusive(@Nullable T lower, @Nullable T higher) {
        return between(lower, true, higher, true);
    }

    public final Criterion betweenIncludingLower(@Nullable T lower, @Nullable T higher) {
        return between(lower, true, higher, false);
    }

    public final Criterion betweenIncludingHigher(@Nullable T lower, @Nullable T higher) {
        return between(lower, false, higher, true);
    }

    public Criterion between(@Nullable T lower, boolean includeLow, @Nullable T higher, boolean includeHigh) {
        // Each side is built independently, so between(null, true, 10, false) is TRUE AND name <
        // 10, in effect only the upper limit.
        return Restrictions.and(greaterCondition(lower, includeLow), lessCondition(higher, includeHigh));
    }

    private Criterion lessCondition(@Nullable T higher, boolean includeHigh) {
        if (higher != null) {
            return includeHigh ? Restrictions.le(name, higher) : Restrictions.lt(name, higher);
        } else {
            return RestrictionUtils.TRUE_CRITERION;
        }
    }

    private Criterion greaterCondition(@Nullable T lower, boolean includeLow) {
        if (lower != null) {
            return includeLow ? Restrictions.ge(name, lower) : Restrictions.gt(name, lower);
        } else {
            return RestrictionUtils.TRUE_CRITERION;
        }
    }

    public Order sortAsc() {
        return Order.asc(name);
    }

    public Order sortDesc() {
        return Order.desc(name);
    }

    //~ Projections ----------------------------------------------------------------------------------------------------

    public Projection min() {
        return Projections.min(name);
    }

    public Projection max() {
        return Projections.max(name);
    }

    public Projection avg() {
        return Projections.avg(name);
    }

    public Projection sum() {
        // COALESCE turns null values into zero before summing, so a group whose values are all
        // null sums to 0 rather than null.
        FunctionProjection projection = new FunctionProjection("SUM(COALESCE(?, 0))", Arrays.asList(this, this));
        projection.setUseTypeOfPropertyName(name);
        return projection;
    }

    public Projection sign() {
        // SIGN maps each value to -1, 0 or 1, with null values counted as 0.
        FunctionProjection projection = new FunctionProjection("SIGN(COALESCE(?, 0))", Arrays.asList(this, this), true);
        projection.setUseTypeOfPropertyName(name);
        projection.setGroupByParameters(false);
        return projection;
    }

    public TypedProjection<T> typedMin() {
        //noinspection serial
        return new PropertyTypedProjection<T, T>(this) {
            @Override public Projection createProjection() {
                return ComparableProperty.this.min();
            }

            @Override public String toString() {
                return "MIN(" + super.toString() + ")";
            }
        };
    }

    public TypedProjection<T> typedMax() {
        //noinspection serial
        return new PropertyTypedProjection<T, T>(this) {
            @Override public Projection createProjection() {
                return ComparableProperty.this.max();
            }

            @Override public String toString() {
                return "MAX(" + super.toString() + ")";
            }
        };
    }

    public TypedProjection<T> typedAvg() {
        //noinspection serial
        return new PropertyTypedProjection<T, T>(this) {
            @Override public Projection createProjection() {
                return ComparableProperty.this.avg();
            }

            @Override public String toString() {
                return "AVG(" + super.toString() + ")";
            }
        };
    }

    public TypedProjection<T> typedSum() {
        //noinspection serial
        return new PropertyTypedProjection<T, T>(this) {
            @Override public Projection createProjection() {
                return ComparableProperty.this.sum();
            }

            @Override public String toString() {
                return "SUM(" + super.toString() + ")";
            }
        };
    }

    public TypedProjection<T> typedSign() {
        //noinspection serial
        return new PropertyTypedProjection<T, T>(this) {
            @Override public Projection createProjection() {
                return ComparableProperty.this.sign();
            }

            @Override public String toString() {
                return "SIGN(" + super.toString() + ")";
            }
        };
    }

    public Criterion satisfies(IntervalCriteria<T> criteria, boolean nullsLast) {
        T from = criteria.getFrom(), to = criteria.getTo();
        // Strictness flags pick the operator: a strict from of 5 gives name > 5, a non-strict one
        // name >= 5; a missing bound leaves its criterion null.
        Criterion fromCriterion = from != null ? (criteria.isStrictFrom() ? greaterThan(from) : greaterOrEquals(from)) : null;
        Criterion toCriterion = to != null ? (criteria.isStrictTo() ? lessThan(to) : lessOrEquals(to)) : null;
        if (fromCriterion != null && toCriterion != null) {
            // With both bounds, null values satisfy neither SQL comparison, so nullsLast has no
            // effect here.
            return Restrictions.and(fromCriterion, toCriterion);
        } else if (fromCriterion != null) {
            // With only a lower bound, nullsLast treats null as larger than every value, so null
            // rows are included; when nullsLast is false they are not.
            return nullsLast ? Restrictions.or(fromCriterion, isNull()) : fromCriterion;
        } else if (toCriterion != null) {
            // With only an upper bound the logic flips: null rows are included only when nullsLast
            // is false, treating null as smaller than every value.
            return nullsLast ? toCriterion : Restrictions.or(toCriterion, isNull());
        } else {
            // No bounds at all gives the SQL condition 0=0, which matches every row.
            return Restrictions.sqlRestriction("0=0");
        }
    }

    public Criterion satisfies(IntervalCriteria<T> criteria) {
        // Defaults to treating null as the largest value.
        return satisfies(criteria, true);
    }
}
