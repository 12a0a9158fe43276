package resto.db.hibernate;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.PostgreSQLDialect;
import org.hibernate.engine.TypedValue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Entity;
import resto.db.Guid;

/**
 * Сравнение поля со значением, записанным в SQL литералом, а не параметром: план запроса
 * строится для конкретного значения, и индекс по полю используется без приведения типов.
 * Values that have no literal form here (enums, for example), and properties of several
 * columns, are bound as parameters as usual. A null value is written as NULL, so "= NULL" and
 * the like match no row.
 */
public class LiteralSimpleExpression implements Criterion {

    private static final TypedValue[] NO_VALUES = new TypedValue[0];

    @NotNull
    private final String propertyName;
    @Nullable
    private final Object value;
    @NotNull
    private final String op;

    public LiteralSimpleExpression(@NotNull String propertyName, @Nullable Object value, @NotNull String op) {
        this.propertyName = propertyName;
        this.value = value;
        this.op = op;
    }

    @Override
    public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, propertyName);
        // A property of several columns never gets a literal. It is bound with one '?' per column.
        String literal = columns.length == 1 ? toSqlLiteral(value, criteriaQuery.getFactory().getDialect()) : null;
        if (literal != null) {
            // The op is appended with no spaces, so "=" gives, for example, "col=5".
            return columns[0] + op + literal;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(columns[i]).append(op).append('?');
        }
        return columns.length > 1 ? '(' + sb.toString() + ')' : sb.toString();
    }

    @Override
    public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        String[] columns = criteriaQuery.getColumnsUsingProjection(criteria, propertyName);
        // This must decide exactly as toSqlString does, or the bound values will not match the '?'
        // in the SQL.
        if (columns.length == 1 && toSqlLiteral(value, criteriaQuery.getFactory().getDialect()) != null) {
            return NO_VALUES;
        }
        return new TypedValue[]{criteriaQuery.getTypedValue(criteria, propertyName, value)};
    }

    @Override
    public String toString() {
        return propertyName + op + value;
    }

    /**
     * SQL literal of the value, or null when it has none here. Ids and entities are written as
     * id strings, which both databases convert to their id type.
     */
    @Nullable
    static String toSqlLiteral(@Nullable Object value, @NotNull Dialect dialect) {
        boolean postgres = dialect instanceof PostgreSQLDialect;
        if (value instanceof Entity) {
            // An entity is replaced by its id before the checks. A Guid id becomes a quoted
            // string, and a null id becomes NULL.
            value = ((Entity) value).getId();
        }
        if (value == null) {
            return "NULL";
        } else if (value instanceof Guid) {
            return '\'' + value.toString() + '\'';
        } else if (value instanceof String) {
            String s = (String) value;
            // Doubling a single quote escapes it: it's becomes 'it''s'.
            String quoted = '\'' + s.replace("'", "''") + '\'';
            // a plain literal is converted to the column's type; non-ASCII text needs a Unicode one
            return !postgres && !s.chars().allMatch(c -> c < 128) ? 'N' + quoted : quoted;
        } else if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation: 1E+3 is written as 1000.
            return ((BigDecimal) value).toPlainString();
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return value.toString();
        } else if (value instanceof Boolean) {
            boolean b = (Boolean) value;
            // PostgreSQL has boolean literals. Other databases get 1 and 0.
            return postgres ? (b ? "TRUE" : "FALSE") : (b ? "1" : "0");
        } else if (value instanceof Date) {
            // A new SimpleDateFormat is made on each call because the class is not thread-safe. It
            // formats in the JVM's default time zone and keeps the milliseconds.
            String formatted = new SimpleDateFormat(postgres ? "yyyy-MM-dd HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss.SSS")
                    .format((Date) value);
            return postgres ? "TIMESTAMP '" + formatted + '\'' : '\'' + formatted + '\'';
        } else {
            // Null tells the callers to bind a parameter instead of writing a literal.
            return null;
        }
    }
}
