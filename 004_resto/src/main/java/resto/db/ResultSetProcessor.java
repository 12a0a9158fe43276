/*
 * Callback that reads a JDBC ResultSet and returns nothing.
 */
package resto.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetProcessor {
	void process(ResultSet rs) throws SQLException;
}
