/*
 * Builds a "column in (...)" condition in which each value that
 * LiteralSimpleExpression.toSqlLiteral can write as a literal is put into the SQL, and every other
 * value becomes a '?' placeholder. getTypedValues binds the placeholder values in the same order,
 * because both methods walk the array in order and use the same literal test with the same
 * dialect.
 */
package resto.db.hibernate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.TypedValue;
import org.jetbrains.annotations.NotNull;

/**
 * Условие "поле IN (...)" со значениями, записанными в SQL литералами (см.
 * {@link LiteralSimpleExpression}); values without a literal form are bound as parameters.
 */
public class LiteralInExpression implements Criterion {

    @NotNull
    private final String propertyName;
    @NotNull
    private final Object[] values;

    public LiteralInExpression(@NotNull String propertyName, @NotNull Object[] values) {
        this.propertyName = propertyName;
        this.values = values;
    }

    @Override
    public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        String column = getColumn(criteria, criteriaQuery);
        Dialect dialect = criteriaQuery.getFactory().getDialect();
        StringBuilder sb = new StringBuilder(column).append(" in (");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // A null value yields the literal NULL, which no row equals inside IN.
            String literal = LiteralSimpleExpression.toSqlLiteral(values[i], dialect);
            sb.append(literal != null ? literal : "?");
        }
        return sb.append(')').toString();
    }

    @Override
    public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        Dialect dialect = criteriaQuery.getFactory().getDialect();
        List<TypedValue> typedValues = new ArrayList<>();
        for (Object value : values) {
            // The same test as in toSqlString keeps bound values aligned with the '?' marks:
            // values {5, an enum} give "col in (5, ?)" and one typed value, the enum.
            if (LiteralSimpleExpression.toSqlLiteral(value, dialect) == null) {
                // The value is typed by the property's own mapping.
                typedValues.add(criteriaQuery.getTypedValue(criteria, propertyName, value));
            }
        }
        // All values as literals give an empty array.
        return typedValues.toArray(new TypedValue[0]);
    }

    @NotNull
    private String getColumn(Criteria criteria, CriteriaQuery criteriaQuery) {
        String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, propertyName);
        if (columns.length != 1) {
            throw new HibernateException("IN with literal values needs a property of one column: " + propertyName);
        }
        return columns[0];
    }

    @Override
    public String toString() {
        return propertyName + " in " + Arrays.toString(values);
    }
}
