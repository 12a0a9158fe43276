/*
 * Logs each SQL statement to the org.hibernate.SQL category at debug, adds at trace a
 * SqlStatementStacktraceException carrying the caller's stack, and prints to stdout when enabled.
 * It keeps the stdout and format flags of the logger it replaces.
 */
package resto.db.hibernate;

import org.hibernate.jdbc.util.FormatStyle;
import org.hibernate.jdbc.util.SQLStatementLogger;

import resto.utils.log4j.RestoLogger;

public class SqlStatementStacktraceLogger extends SQLStatementLogger {

    private static final RestoLogger LOG = RestoLogger.getLogger("org.hibernate.SQL");

    SqlStatementStacktraceLogger(SQLStatementLogger parent) {
        super(parent.isLogToStdout(), parent.isFormatSql());
    }

    @Override
    public void logStatement(String statement, FormatStyle style) {
        // Formatting runs only when some output will use the text; otherwise the raw statement
        // goes to LOG.debug, which drops it.
        if (LOG.isDebugEnabled() || LOG.isTraceEnabled() || isLogToStdout()) {
            style = determineActualStyle(style);
            statement = style.getFormatter().format(statement);
        }

        LOG.debug(statement);
        if (LOG.isTraceEnabled()) {
            // add stacktrace to make it easier to find the caller
            LOG.trace.stacktrace(new SqlStatementStacktraceException(statement));
        }
        if (isLogToStdout()) {
            System.out.println( "Hibernate: " + statement );
        }
    }

    private FormatStyle determineActualStyle(FormatStyle style) {
        // The requested style applies only when SQL formatting is on; otherwise NONE leaves the
        // statement as given.
        return isFormatSql() ? style : FormatStyle.NONE;
    }
}
