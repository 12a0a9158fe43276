package resto.db.hibernate;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.SimpleProjection;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Проекция SQL-выражения с параметрами-полями: каждый '?' в выражении по порядку заменяется
 * столбцом очередного параметра (параметры сверх числа '?' не подставляются).
 * <p>
 * A grouped projection adds to GROUP BY either the parameters' columns (the default, so that
 * an expression such as a subquery need not be grouped by itself) or the expression itself.
 * The result type is the one set, else the type of the property named by
 * {@link #setUseTypeOfPropertyName}, else the type of the first parameter.
 */
public class FunctionProjection extends SimpleProjection {

    @NotNull
    private final String function;
    @NotNull
    private final List<? extends Property<?>> parameters;
    private final boolean grouped;

    private boolean groupByParameters = true;
    @Nullable
    private Type type;
    @Nullable
    private String useTypeOfPropertyName;

    public FunctionProjection(@NotNull String function, @Nullable List<? extends Property<?>> parameters) {
        this(function, parameters, false);
    }

    public FunctionProjection(@NotNull String function, @Nullable List<? extends Property<?>> parameters, boolean grouped) {
        this.function = function;
        // A null list becomes empty, so the loops and size checks below never meet null.
        this.parameters = parameters == null ? Collections.emptyList() : parameters;
        this.grouped = grouped;
    }

    public void setGroupByParameters(boolean groupByParameters) {
        this.groupByParameters = groupByParameters;
    }

    public void setType(@Nullable Type type) {
        this.type = type;
    }

    public void setUseTypeOfPropertyName(@Nullable String useTypeOfPropertyName) {
        this.useTypeOfPropertyName = useTypeOfPropertyName;
    }

    /**
     * The expression with the parameters' columns in place of '?'.
     */
    @NotNull
    String getExpression(Criteria criteria, CriteriaQuery criteriaQuery) {
        // The capacity is only a guess of about 16 characters per substituted column.
        StringBuilder sb = new StringBuilder(function.length() + 16 * parameters.size());
        int prevPos = 0;
        int pos;
        int parameterIndex = 0;
        // The loop stops at whichever runs out first. Extra '?' stay in the text as written, and
        // extra parameters are not used. Example: "coalesce(?, ?)" over a and b gives
        // "coalesce(<column of a>, <column of b>)".
        while (parameterIndex < parameters.size() && (pos = function.indexOf('?', prevPos)) >= 0) {
            sb.append(function, prevPos, pos).append(getParameterSql(parameters.get(parameterIndex++), criteria, criteriaQuery));
            prevPos = pos + 1;
        }
        return sb.append(function.substring(prevPos)).toString();
    }

    /**
     * A parameter that is itself an expression is put in parentheses.
     */
    @NotNull
    private static String getParameterSql(@NotNull Property<?> parameter, Criteria criteria, CriteriaQuery criteriaQuery) {
        if (parameter instanceof FunctionProperty) {
            // The parentheses keep the nested expression's operator precedence inside the outer
            // one.
            return '(' + ((FunctionProperty<?>) parameter).value().getExpression(criteria, criteriaQuery) + ')';
        }
        // Only the first column is used, so a property of several columns gives just its first
        // one.
        return criteriaQuery.getColumnsUsingProjection(criteria, parameter.getName())[0];
    }

    @Override
    public String toSqlString(Criteria criteria, int position, CriteriaQuery criteriaQuery) throws HibernateException {
        return getExpression(criteria, criteriaQuery) + " as " + getColumnAliases(position)[0];
    }

    @Override
    public boolean isGrouped() {
        return grouped;
    }

    @Override
    public String toGroupSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        if (!grouped) {
            return super.toGroupSqlString(criteria, criteriaQuery);
        }
        // With no parameters there are no columns to group by, so the whole expression is grouped.
        if (!groupByParameters || parameters.isEmpty()) {
            return getExpression(criteria, criteriaQuery);
        }
        // The LinkedHashSet drops repeated columns and keeps the parameters' order. For example,
        // the same property used twice is grouped by once.
        Set<String> columns = new LinkedHashSet<>();
        for (Property<?> parameter : parameters) {
            columns.add(getParameterSql(parameter, criteria, criteriaQuery));
        }
        return String.join(", ", columns);
    }

    @Override
    public Type[] getTypes(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        return new Type[]{getType(criteria, criteriaQuery)};
    }

    @NotNull
    Type getType(Criteria criteria, CriteriaQuery criteriaQuery) {
        if (type != null) {
            return type;
        }
        if (useTypeOfPropertyName != null) {
            return criteriaQuery.getType(criteria, useTypeOfPropertyName);
        }
        if (parameters.isEmpty()) {
            // There is no source for the type. This fails when the query's types are resolved, not
            // when the projection is built.
            throw new HibernateException("Type of function projection is unknown: " + function);
        }
        Property<?> parameter = parameters.get(0);
        if (parameter instanceof FunctionProperty) {
            // A nested expression resolves its own type by the same rules, recursively.
            return ((FunctionProperty<?>) parameter).value().getType(criteria, criteriaQuery);
        }
        return criteriaQuery.getType(criteria, parameter.getName());
    }

    @Override
    public String toString() {
        return function + (parameters.isEmpty() ? "" : " " + parameters);
    }
}
