/*
 * Contract for one database vendor's way of reading a column value from a ResultSet and binding a
 * value to a PreparedStatement parameter, with null allowed in both directions.
 */
package resto.db.hibernate.type;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.HibernateException;
import org.jetbrains.annotations.Nullable;

public interface DbSpecificTypeImpl {
    @Nullable
    Object nullSafeGet(
            ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException;

    void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException;
}
