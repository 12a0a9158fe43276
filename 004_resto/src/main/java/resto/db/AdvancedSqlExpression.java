package resto.db;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.engine.TypedValue;
import org.jetbrains.annotations.NotNull;

/**
 * SQL condition that refers to a mapped property: "{property}" in the format is replaced with
 * the property's column, "%s" with the given SQL and "{alias}" with the root table alias.
 * It binds no parameters.
 */
public class AdvancedSqlExpression implements Criterion {

    private static final String PROPERTY_PLACEHOLDER = "{property}";
    private static final String ALIAS_PLACEHOLDER = "{alias}";

    private static final TypedValue[] NO_VALUES = new TypedValue[0];

    @NotNull
    private final String sqlFormat;
    @NotNull
    private final String propertyName;
    @NotNull
    private final String sql;

    /**
     * @param sqlFormat    for example "%s = {property}"
     * @param propertyName property whose column replaces "{property}"
     * @param sql          SQL that replaces "%s"
     */
    public AdvancedSqlExpression(@NotNull String sqlFormat, @NotNull String propertyName, @NotNull String sql) {
        this.sqlFormat = sqlFormat;
        this.propertyName = propertyName;
        this.sql = sql;
    }

    @Override
    public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        // Only the first column is used, so the property must map to a single column.
        String column = criteriaQuery.getColumnsUsingProjection(criteria, propertyName)[0];
        // The format is applied before the placeholders are replaced. A literal '%' in the format
        // must be written "%%". A "{property}" or "{alias}" inside the given SQL is replaced too.
        String result = String.format(sqlFormat, sql);
        result = StringUtils.replace(result, PROPERTY_PLACEHOLDER, column);
        return StringUtils.replace(result, ALIAS_PLACEHOLDER, criteriaQuery.getSQLAlias(criteria));
    }

    @Override
    public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        // Nothing is bound, so any values must already be written into the SQL.
        return NO_VALUES;
    }

    @Override
    public String toString() {
        // For logs only. The property name stands where its column would be, and "{alias}" is left
        // as is.
        return StringUtils.replace(String.format(sqlFormat, sql), PROPERTY_PLACEHOLDER, propertyName);
    }
}
