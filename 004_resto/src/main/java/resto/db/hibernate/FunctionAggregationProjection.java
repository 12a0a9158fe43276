/*
 * Writes the SQL of one aggregate over an expression that FunctionProjection builds from its
 * parameter properties, and gives Hibernate the aggregate's type. The constructor trims and
 * lowercases the aggregation name, and toSqlString and getTypes both match on that form.
 */
package resto.db.hibernate;

import java.util.List;
import java.util.Locale;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.SimpleProjection;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Агрегат (sum, min, max, avg, count или "distinct count") над SQL-выражением с
 * параметрами-полями, см. {@link FunctionProjection}. Counts are long, averages double, and the
 * other aggregates take the type of the expression.
 */
public class FunctionAggregationProjection extends SimpleProjection {

    private static final String DISTINCT_PREFIX = "distinct ";

    @NotNull
    private final FunctionProjection function;
    @NotNull
    private final String aggregation;

    public FunctionAggregationProjection(@NotNull String function, @NotNull String aggregation,
                                         @Nullable List<? extends Property<?>> parameters) {
        this.function = new FunctionProjection(function, parameters);
        // Trimming and lowercasing here let " Distinct Count " pass the prefix and suffix checks
        // below; Locale.ROOT makes the lowercasing the same in every locale.
        this.aggregation = aggregation.trim().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toSqlString(Criteria criteria, int position, CriteriaQuery criteriaQuery) throws HibernateException {
        String expression = function.getExpression(criteria, criteriaQuery);
        String sql;
        if (aggregation.startsWith(DISTINCT_PREFIX)) {
            // "distinct count" is written as count(distinct ...)
            sql = aggregation.substring(DISTINCT_PREFIX.length()).trim() + "(distinct " + expression + ")";
        } else {
            sql = aggregation + "(" + expression + ")";
        }
        // The alias for this position lets Hibernate read the column back.
        return sql + " as " + getColumnAliases(position)[0];
    }

    @Override
    public Type[] getTypes(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        Type type;
        // "count" and "distinct count" both end with "count", so both are long; "sum" falls
        // through to the expression's type.
        if (aggregation.endsWith("count")) {
            type = StandardBasicTypes.LONG;
        } else if (aggregation.equals("avg")) {
            type = StandardBasicTypes.DOUBLE;
        } else {
            type = function.getType(criteria, criteriaQuery);
        }
        return new Type[]{type};
    }

    @Override
    public String toString() {
        return aggregation + "(" + function + ")";
    }
}
