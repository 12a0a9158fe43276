package resto.db.hibernate;

import org.jetbrains.annotations.NotNull;

import resto.Err;
import resto.ErrorGroup;
import resto.RestoException;

/** Logged to log4j to identify original call stack of a SQL statement */
public class SqlStatementStacktraceException extends RestoException {

    public SqlStatementStacktraceException(@NotNull String sql) {
        // Message prefixes the SQL with its hash in a comment so the stack trace can be matched to
        // the logged statement.
        super(Err.class, null, ErrorGroup.DETAIL, null, "/* %s */ %s", "/* %s */ %s", formatSqlHashCode(sql), sql);
    }

    /**
     * Eight lower-case hex digits of String.hashCode(), zero-padded; negative hashes print as
     * their unsigned 32-bit value.
     */
    public static String formatSqlHashCode(@NotNull String sql) {
        return String.format("%08x", sql.hashCode());
    }
}
