/*
 * Callback that maps a JDBC ResultSet to one value and may throw SQLException.
 */
package resto.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetCallable<T> {
	T call(ResultSet rs) throws SQLException;
}
