package resto.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.dialect.Dialect;
import org.hibernate.dialect.SQLServerDialect;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;
import org.hibernate.type.TypeResolver;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.hibernate.type.GuidType;
import resto.db.hibernate.type.ReferenceEntityType;
import resto.db.hibernate.type.WithEnumDbString;
import resto.localization.RestoLocale;
import resto.utils.log4j.RestoLogger;

/**
 * Helpers for plain JDBC work: running statements with bound arguments, reading ids, and the
 * names and features that differ between PostgreSQL and MS SQL.
 */
public class DBUtil {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final String POSTGRESQL_PRODUCT_NAME = "PostgreSQL";

    /**
     * SQL Server 2008 is version 10; filtered indexes and sparse columns appeared in it.
     */
    private static final int MSSQL_2008_MAJOR_VERSION = 10;

    private static final TypeResolver TYPE_RESOLVER = new TypeResolver();

    /**
     * Serializes runs that change the default locale.
     */
    private static final Object DEFAULT_LOCALE_LOCK = new Object();

    private DBUtil() {
    }

    //~ Names and vendor features --------------------------------------------------------------------------------------

    /**
     * Identifiers in one case, independent of the default locale: table, column and index names
     * are compared in this form. PostgreSQL keeps unquoted identifiers in the same lower case.
     */
    @Contract("null -> null; !null -> !null")
    @Nullable
    public static String toSafeCase(@Nullable String name) {
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    public static boolean isPostgreSQL(@NotNull Connection connection) {
        try {
            return POSTGRESQL_PRODUCT_NAME.equals(connection.getMetaData().getDatabaseProductName());
        } catch (SQLException e) {
            throw RestoException.wrap(e).format("Cannot get database product name");
        }
    }

    /**
     * PostgreSQL has partial indexes; SQL Server has filtered indexes from version 2008.
     */
    public static boolean supportsFilteredIndexes(@NotNull Connection connection) {
        return isPostgreSQL(connection) || getDatabaseMajorVersion(connection) >= MSSQL_2008_MAJOR_VERSION;
    }

    /**
     * Sparse columns exist only in SQL Server, from version 2008.
     */
    public static boolean supportsSparseColumns(@NotNull Connection connection, @NotNull Dialect dialect) {
        return dialect instanceof SQLServerDialect
                && !isPostgreSQL(connection)
                && getDatabaseMajorVersion(connection) >= MSSQL_2008_MAJOR_VERSION;
    }

    private static int getDatabaseMajorVersion(@NotNull Connection connection) {
        try {
            return connection.getMetaData().getDatabaseMajorVersion();
        } catch (SQLException e) {
            throw RestoException.wrap(e).format("Cannot get database version");
        }
    }

    /**
     * SQL expression that makes a new random id.
     */
    @NotNull
    public static String getGuidNewIdFunction(@NotNull Connection connection) {
        return isPostgreSQL(connection) ? "gen_random_uuid()" : "NEWID()";
    }

    /**
     * PostgreSQL names a primary key "table_pkey" by default; the same name is used here so keys
     * made either way are alike.
     */
    @NotNull
    public static String newPrimaryKeyName(boolean postgreSQL, @NotNull String tableName) {
        return postgreSQL ? tableName + "_pkey" : "PK_" + tableName;
    }

    /**
     * "Order", {"date", "department"} gives "IX_Order_date_department".
     */
    @NotNull
    public static String newIndexName(@NotNull String tableName, @NotNull String... columnNames) {
        return "IX_" + tableName + "_" + String.join("_", columnNames);
    }

    /**
     * Names the copy of a main table index on a child (inheriting or partition) table: the main
     * table name inside the index name is replaced with the child table name, compared in safe
     * case; a name without it gets the child table name appended.
     */
    @NotNull
    public static String newIndexNameForChildTable(@NotNull String indexName,
                                                   @NotNull String mainTableNameLowercased,
                                                   @NotNull String childTableNameLowercased) {
        int pos = toSafeCase(indexName).indexOf(mainTableNameLowercased);
        if (pos < 0) {
            return indexName + "_" + childTableNameLowercased;
        }
        return indexName.substring(0, pos) + childTableNameLowercased + indexName.substring(pos + mainTableNameLowercased.length());
    }

    public static boolean tableExists(@NotNull Connection connection, @NotNull String tableName) {
        Number count = new QueryBuilder(
                "SELECT COUNT(*) FROM information_schema.tables WHERE LOWER(table_name) = ?", toSafeCase(tableName))
                .uniqueResult(connection, 0);
        return count.intValue() > 0;
    }

    //~ Statements -----------------------------------------------------------------------------------------------------

    public static boolean execute(@NotNull Connection connection, @NotNull String sql) {
        try (Statement statement = connection.createStatement()) {
            return statement.execute(sql);
        } catch (SQLException e) {
            addSqlNextExceptionsAsSuppressed(e);
            throw RestoException.wrap(e).format("Cannot execute query: %s", sql);
        }
    }

    /**
     * Arguments are bound in order; {@link StatementProcessor} arguments are not bound but applied
     * to the statement before it runs.
     */
    public static boolean prepareAndExecute(@NotNull Connection connection, @NotNull String sql, Object... args) {
        try (PreparedStatement statement = prepare(connection, sql, args)) {
            return statement.execute();
        } catch (SQLException e) {
            throw newQueryException(e, sql, args);
        }
    }

    /**
     * @return the number of rows changed
     */
    public static int prepareAndExecuteUpdate(@NotNull Connection connection, @NotNull String sql, Object... args) {
        try (PreparedStatement statement = prepare(connection, sql, args)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw newQueryException(e, sql, args);
        }
    }

    public static void prepareAndExecuteQuery(@NotNull Connection connection, @NotNull String sql,
                                              @NotNull ResultSetProcessor processor, Object... args) {
        try (PreparedStatement statement = prepare(connection, sql, args);
             ResultSet resultSet = statement.executeQuery()) {
            processor.process(resultSet);
        } catch (SQLException e) {
            throw newQueryException(e, sql, args);
        }
    }

    /**
     * Same as the variant with {@link ResultSetProcessor}, for a consumer that handles SQL errors
     * itself.
     */
    public static void prepareAndExecuteQuery(@NotNull Connection connection, @NotNull String sql, Object[] args,
                                              @NotNull Consumer<ResultSet> consumer) {
        prepareAndExecuteQuery(connection, sql, consumer::accept, args);
    }

    /**
     * @return every row as an array of its column values, as the driver returns them
     */
    @NotNull
    public static List<Object[]> executeQuery(@NotNull Connection connection, @NotNull String sql, Object... args) {
        List<Object[]> result = new ArrayList<>();
        prepareAndExecuteQuery(connection, sql, resultSet -> {
            int columnCount = resultSet.getMetaData().getColumnCount();
            while (resultSet.next()) {
                Object[] row = new Object[columnCount];
                for (int i = 0; i < columnCount; i++) {
                    row[i] = resultSet.getObject(i + 1);
                }
                result.add(row);
            }
        }, args);
        return result;
    }

    @NotNull
    private static PreparedStatement prepare(@NotNull Connection connection, @NotNull String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        try {
            List<StatementProcessor> options = new ArrayList<>();
            int index = 1;
            for (Object arg : args) {
                if (arg instanceof StatementProcessor) {
                    options.add((StatementProcessor) arg);
                } else {
                    setArg(statement, index++, arg);
                }
            }
            for (StatementProcessor option : options) {
                option.process(statement);
            }
            return statement;
        } catch (SQLException | RuntimeException e) {
            statement.close();
            throw e;
        }
    }

    @NotNull
    private static RestoException newQueryException(@NotNull SQLException e, @NotNull String sql, Object[] args) {
        addSqlNextExceptionsAsSuppressed(e);
        return RestoException.wrap(e).format("Cannot execute query: %s", substituteArgs(sql, args));
    }

    /**
     * Binds one argument the way the database stores it: ids as uuid (PostgreSQL) or binary (MS
     * SQL), entities as their ids, dates as timestamps and enums as their database strings.
     */
    public static void setArg(@NotNull PreparedStatement statement, int index, @Nullable Object value) throws SQLException {
        if (value instanceof Entity) {
            value = ((Entity) value).getId();
        }
        if (value == null) {
            statement.setNull(index, Types.NULL);
        } else if (value instanceof Guid) {
            if (isPostgreSQL(statement.getConnection())) {
                statement.setObject(index, ((Guid) value).toUUID());
            } else {
                statement.setBytes(index, Guid.toByteArray((Guid) value));
            }
        } else if (value instanceof Timestamp) {
            statement.setTimestamp(index, (Timestamp) value);
        } else if (value instanceof Date) {
            statement.setTimestamp(index, new Timestamp(((Date) value).getTime()));
        } else if (value instanceof WithEnumDbString) {
            statement.setString(index, ((WithEnumDbString) value).getEnumDbString());
        } else if (value instanceof Enum) {
            statement.setString(index, ((Enum<?>) value).name());
        } else {
            statement.setObject(index, value);
        }
    }

    /**
     * Reads an id column: uuid on PostgreSQL, binary on MS SQL.
     */
    @Nullable
    public static Guid getGuid(@NotNull ResultSet resultSet, int columnIndex, @NotNull Connection connection) throws SQLException {
        if (isPostgreSQL(connection)) {
            Object value = resultSet.getObject(columnIndex);
            if (value == null) {
                return null;
            }
            return value instanceof UUID ? Guid.parseUUID((UUID) value) : Guid.parseUUID(value.toString());
        } else {
            return Guid.fromByteArray(resultSet.getBytes(columnIndex));
        }
    }

    /**
     * Hibernate type to bind the value with in an SQL restriction.
     */
    @NotNull
    public static Type guessHibernateType(@Nullable Object value) {
        if (value == null) {
            return StandardBasicTypes.STRING;
        } else if (value instanceof Guid) {
            return GuidType.CUSTOM_TYPE;
        } else if (value instanceof Entity) {
            return ReferenceEntityType.CUSTOM_TYPE;
        }
        Type type = TYPE_RESOLVER.heuristicType(value.getClass().getName());
        if (type == null) {
            throw RestoException.format("Cannot find Hibernate type for %s of class %s", value, value.getClass().getName());
        }
        return type;
    }

    /**
     * Query text with each '?' replaced by its argument, for messages and logs only: strings, ids
     * and dates are quoted, options are left out.
     */
    @NotNull
    public static String substituteArgs(@NotNull String sql, @Nullable Object[] args) {
        if (args == null || args.length == 0) {
            return sql;
        }
        StringBuilder sb = new StringBuilder(sql.length() + 16 * args.length);
        int argIndex = 0;
        int prevPos = 0;
        int pos;
        while ((pos = sql.indexOf('?', prevPos)) >= 0) {
            sb.append(sql, prevPos, pos);
            while (argIndex < args.length && args[argIndex] instanceof StatementProcessor) {
                argIndex++;
            }
            if (argIndex < args.length) {
                sb.append(formatArg(args[argIndex++]));
            } else {
                sb.append('?');
            }
            prevPos = pos + 1;
        }
        sb.append(sql.substring(prevPos));
        return sb.toString();
    }

    @NotNull
    private static String formatArg(@Nullable Object arg) {
        if (arg instanceof Entity) {
            arg = ((Entity) arg).getId();
        }
        if (arg == null) {
            return "NULL";
        } else if (arg instanceof Number || arg instanceof Boolean) {
            return arg.toString();
        } else if (arg instanceof Date) {
            return "'" + new Timestamp(((Date) arg).getTime()) + "'";
        } else if (arg instanceof WithEnumDbString) {
            return "'" + ((WithEnumDbString) arg).getEnumDbString() + "'";
        } else if (arg instanceof Enum) {
            return "'" + ((Enum<?>) arg).name() + "'";
        } else {
            return "'" + StringUtils.replace(arg.toString(), "'", "''") + "'";
        }
    }

    /**
     * Replaces every occurrence of each key with the current value of its supplier.
     */
    @NotNull
    public static String replaceStrings(@NotNull String text, @NotNull Map<String, Supplier<String>> replaceStrings) {
        String result = text;
        for (Map.Entry<String, Supplier<String>> entry : replaceStrings.entrySet()) {
            result = StringUtils.replace(result, entry.getKey(), entry.getValue().get());
        }
        return result;
    }

    //~ Errors and resources -------------------------------------------------------------------------------------------

    /**
     * A batch failure keeps the failures of single statements in the chain of
     * {@link SQLException#getNextException()}, which stack traces do not show; they are added to
     * the throwable as suppressed exceptions.
     */
    public static void addSqlNextExceptionsAsSuppressed(@NotNull Throwable throwable) {
        List<Throwable> added = new ArrayList<>();
        for (Throwable cause = throwable; cause != null && !added.contains(cause); cause = cause.getCause()) {
            added.add(cause);
            if (cause instanceof SQLException) {
                SQLException next = ((SQLException) cause).getNextException();
                while (next != null && !added.contains(next)) {
                    added.add(next);
                    throwable.addSuppressed(next);
                    next = next.getNextException();
                }
            }
        }
    }

    /**
     * Closes quietly: a failure is only logged.
     */
    public static void close(@Nullable AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            LOG.warn.format(e, "Cannot close %s", closeable);
        }
    }

    /**
     * Runs the code with an English default locale when the current one converts case in
     * another way (Turkish, for example), because some libraries convert identifiers with the
     * default locale.
     */
    public static void runWithSafeDefaultLocale(@NotNull Runnable runnable) {
        synchronized (DEFAULT_LOCALE_LOCK) {
            Locale defaultLocale = Locale.getDefault();
            if (RestoLocale.isCaseConversionEnglishCompatible(defaultLocale)) {
                runnable.run();
                return;
            }
            Locale.setDefault(Locale.ENGLISH);
            try {
                runnable.run();
            } finally {
                Locale.setDefault(defaultLocale);
            }
        }
    }
}
