package resto.db.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.hibernate.HibernateException;
import org.hibernate.usertype.UserType;

/**
 * Integer column for an int property where a null in the column reads as 0 (rows written before
 * the column had a value, see {@link resto.db.DefaultNumber}). The value is always written as is.
 */
public class DefaultZeroIntegerType implements UserType {

    /**
     * Hibernate reads and writes exactly one INTEGER column for this type.
     */
    private static final int[] TYPES = new int[] {Types.INTEGER};

    @Override
    public int[] sqlTypes() {
        return TYPES;
    }

    @Override
    public Class returnedClass() {
        return Integer.class;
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
        // getInt returns 0 for SQL NULL
        return rs.getInt(names[0]);
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
        // A null property value is written as 0, so this type never sends NULL to the column.
        st.setInt(index, value == null ? 0 : (Integer) value);
    }

    @Override
    public Object deepCopy(Object value) throws HibernateException {
        // Integer is immutable, so the value itself serves as its own copy, matching isMutable
        // returning false.
        return value;
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public Serializable disassemble(Object value) throws HibernateException {
        // The cached form is the Integer itself, and assemble hands it back unchanged.
        return (Integer) value;
    }

    @Override
    public Object assemble(Serializable cached, Object owner) throws HibernateException {
        return cached;
    }

    @Override
    public Object replace(Object original, Object target, Object owner) throws HibernateException {
        return original;
    }
}
