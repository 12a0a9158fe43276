package resto.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Option applied to a prepared statement after its parameters are bound and before it runs, for
 * example a query timeout or fetch size.
 */
public interface StatementProcessor {
    /**
     * Settings made here stay on the statement that then runs.
     */
    void process(PreparedStatement statement) throws SQLException;
}
