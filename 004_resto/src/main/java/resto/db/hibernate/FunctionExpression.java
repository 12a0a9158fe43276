package resto.db.hibernate;

import org.hibernate.Criteria;
import org.hibernate.EntityMode;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.engine.TypedValue;
import org.hibernate.type.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DBUtil;

/**
 * Сравнение SQL-выражения (проекции функции) со значением: "выражение оператор ?".
 * A null value is written as NULL, for the "is" and "is not" operators. The value is bound with
 * the given type, else with a type guessed from the value.
 */
public class FunctionExpression implements Criterion {

    private static final TypedValue[] NO_VALUES = new TypedValue[0];

    @NotNull
    private final FunctionProjection projection;
    @NotNull
    private final String op;
    @Nullable
    private final Object value;
    @Nullable
    private final Type type;

    public FunctionExpression(@NotNull FunctionProjection projection, @NotNull String op, @Nullable Object value,
                              @Nullable Type type) {
        this.projection = projection;
        this.op = op;
        this.value = value;
        this.type = type;
    }

    @Override
    public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        // With a null value no '?' is written, and getTypedValues then binds nothing. The two
        // methods must agree on the number of placeholders. With "=" a NULL matches no row, so
        // null values go with "is" or "is not".
        return projection.getExpression(criteria, criteriaQuery) + ' ' + op + ' ' + (value == null ? "NULL" : "?");
    }

    @Override
    public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        if (value == null) {
            return NO_VALUES;
        }
        // An explicit type wins. A type guessed from the value's class may differ from the
        // column's type.
        Type valueType = type != null ? type : DBUtil.guessHibernateType(value);
        return new TypedValue[]{new TypedValue(valueType, value, EntityMode.POJO)};
    }

    @Override
    public String toString() {
        return projection + " " + op + " " + value;
    }
}
