package resto.db.hibernate.type;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

import resto.utils.math.Decimal;

/**
 * Numeric column of a {@link Decimal} property. The column is NUMERIC, so Hibernate gives the sums of
 * the column ({@code SUM} projections) in this type too, as {@link Decimal}; a null stays null.
 */
public class DecimalType implements UserType {

    public static final String TYPE = "resto.db.hibernate.type.DecimalType";

    /**
     * One shared array is returned by sqlTypes, so callers must not change it.
     */
    private static final int[] TYPES = new int[] {Types.NUMERIC};

    @Override
    public int[] sqlTypes() {
        return TYPES;
    }

    @Override
    public Class returnedClass() {
        return Decimal.class;
    }

    @Override
    public boolean equals(Object x, Object y) throws HibernateException {
        return (x == y) || (x != null && x.equals(y));
    }

    @Override
    public int hashCode(Object x) throws HibernateException {
        return x.hashCode();
    }

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
        BigDecimal value = rs.getBigDecimal(names[0]);
        // SQL NULL stays null. Any other value is wrapped as a Decimal.
        return value == null ? null : Decimal.valueOf(value);
    }

    /** Takes a {@link Decimal} or, as criteria may give it, a {@link BigDecimal}. */
    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        if (value == null) {
            st.setNull(index, Types.NUMERIC);
        } else {
            // A BigDecimal is accepted because criteria values, such as a bound to compare with a
            // BigDecimal sum, may come in unconverted. Any other class fails the cast.
            st.setBigDecimal(index, value instanceof Decimal ? ((Decimal) value).toBigDecimal() : (BigDecimal) value);
        }
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // Values are immutable, so no copy is made. For the same reason replace returns the
        // original.
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // Cached as a BigDecimal, which is Serializable. assemble turns it back into a Decimal,
        // and null stays null both ways.
        return value == null ? null : ((Decimal) value).toBigDecimal();
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached == null ? null : Decimal.valueOf((BigDecimal) cached);
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }
}
