package resto.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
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
import resto.utils.Pair;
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
        // Locale.ROOT keeps "I" lowering to "i" even under a Turkish default locale, where the
        // default would give a dotless i.
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    public static boolean isPostgreSQL(@NotNull Connection connection) {
        try {
            // The name is compared exactly. Every caller here treats any other product as MS SQL.
            return POSTGRESQL_PRODUCT_NAME.equals(connection.getMetaData().getDatabaseProductName());
        } catch (SQLException e) {
            throw RestoException.wrap(e).format("Cannot get database product name");
        }
    }

    /**
     * PostgreSQL has partial indexes; SQL Server has filtered indexes from version 2008.
     */
    public static boolean supportsFilteredIndexes(@NotNull Connection connection) {
        // On PostgreSQL the version is not read. For any other product, the major version alone
        // decides.
        return isPostgreSQL(connection) || getDatabaseMajorVersion(connection) >= MSSQL_2008_MAJOR_VERSION;
    }

    /**
     * Sparse columns exist only in SQL Server, from version 2008.
     */
    public static boolean supportsSparseColumns(@NotNull Connection connection, @NotNull Dialect dialect) {
        // The dialect is checked first, so no metadata is read for other dialects.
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
        // "Order" gives "Order_pkey" on PostgreSQL and "PK_Order" otherwise.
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
        // A position found in the lowered name is used in the original. That holds while lowering
        // keeps the length, as it does for ASCII names. "IX_Order_date", "order", "order_p1" gives
        // "IX_order_p1_date". Only the first occurrence is replaced. "PK_x" gives "PK_x_order_p1".
        int pos = toSafeCase(indexName).indexOf(mainTableNameLowercased);
        if (pos < 0) {
            return indexName + "_" + childTableNameLowercased;
        }
        return indexName.substring(0, pos) + childTableNameLowercased + indexName.substring(pos + mainTableNameLowercased.length());
    }

    public static boolean tableExists(@NotNull Connection connection, @NotNull String tableName) {
        // LOWER on both sides matches the name in any case. A table of that name in any visible
        // schema counts.
        Number count = new QueryBuilder(
                "SELECT COUNT(*) FROM information_schema.tables WHERE LOWER(table_name) = ?", toSafeCase(tableName))
                .uniqueResult(connection, 0);
        // COUNT comes back as Long or Integer depending on the driver, hence Number.
        return count.intValue() > 0;
    }

    //~ Statements -----------------------------------------------------------------------------------------------------

    public static boolean execute(@NotNull Connection connection, @NotNull String sql) {
        try (Statement statement = connection.createStatement()) {
            return statement.execute(sql);
        } catch (SQLException e) {
            // This is done before wrapping, so the errors of single statements travel inside the
            // cause of the thrown exception.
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
            // The result set and the statement are both closed on return, so the processor must
            // not keep the result set.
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
        // A Consumer cannot throw SQLException, so it has to handle SQL errors itself. Its runtime
        // exceptions pass through unwrapped.
        prepareAndExecuteQuery(connection, sql, consumer::accept, args);
    }

    /**
     * Runs the query without arguments and passes its result to the processor.
     */
    public static void executeQuery(@NotNull Connection connection, @NotNull String sql, @NotNull ResultSetProcessor processor) {
        // No arguments are given, so nothing is bound.
        prepareAndExecuteQuery(connection, sql, processor);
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
                    // JDBC columns are numbered from 1.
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
            // Bind positions count only bound arguments. In (a, option, b), b goes to position 2.
            int index = 1;
            for (Object arg : args) {
                if (arg instanceof StatementProcessor) {
                    options.add((StatementProcessor) arg);
                } else {
                    setArg(statement, index++, arg);
                }
            }
            // Options are applied after all binding, wherever they stood among the arguments.
            for (StatementProcessor option : options) {
                option.process(statement);
            }
            return statement;
        } catch (SQLException | RuntimeException e) {
            // The caller never receives the statement on failure, so it is closed here. The error
            // is rethrown unchanged.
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
            // The entity is replaced before the null check, so an entity with a null id binds as
            // NULL.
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
            // A value that is not a UUID is parsed from its string form.
            return value instanceof UUID ? Guid.parseUUID((UUID) value) : Guid.parseUUID(value.toString());
        } else {
            return Guid.fromByteArray(resultSet.getBytes(columnIndex));
        }
    }

    /**
     * Reads an id column by its label: uuid on PostgreSQL, binary on MS SQL.
     */
    @Nullable
    public static Guid getGuid(@NotNull ResultSet resultSet, @NotNull String columnLabel, @NotNull Connection connection) throws SQLException {
        // findColumn throws SQLException for an unknown label.
        return getGuid(resultSet, resultSet.findColumn(columnLabel), connection);
    }

    /**
     * Hibernate type to bind the value with in an SQL restriction.
     */
    @NotNull
    public static Type guessHibernateType(@Nullable Object value) {
        // A null carries no class to choose a type by, so it is bound as a string.
        if (value == null) {
            return StandardBasicTypes.STRING;
        } else if (value instanceof Guid) {
            return GuidType.CUSTOM_TYPE;
        } else if (value instanceof Entity) {
            return ReferenceEntityType.CUSTOM_TYPE;
        }
        // The type is resolved by class name, for example java.lang.Integer gives Hibernate's
        // integer type. An unknown class throws.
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
        // This reserves room for about 16 characters per argument. The builder grows past that as
        // needed.
        StringBuilder sb = new StringBuilder(sql.length() + 16 * args.length);
        int argIndex = 0;
        int prevPos = 0;
        int pos;
        while ((pos = sql.indexOf('?', prevPos)) >= 0) {
            sb.append(sql, prevPos, pos);
            // Options have no '?', so they are skipped. Every '?' counts, even one inside a quoted
            // literal. A '?' with no argument left stays '?'. "a = ? AND b = ?" with (1, option,
            // "x") gives "a = 1 AND b = 'x'".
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
            // Entities show as their ids, as in setArg.
            arg = ((Entity) arg).getId();
        }
        if (arg == null) {
            return "NULL";
        } else if (arg instanceof Number || arg instanceof Boolean) {
            return arg.toString();
        } else if (arg instanceof Date) {
            // A Timestamp is shown in its JDBC escape form, such as '2000-01-31 12:00:00.0'.
            return "'" + new Timestamp(((Date) arg).getTime()) + "'";
        } else if (arg instanceof WithEnumDbString) {
            return "'" + ((WithEnumDbString) arg).getEnumDbString() + "'";
        } else if (arg instanceof Enum) {
            return "'" + ((Enum<?>) arg).name() + "'";
        } else {
            // Ids fall here and are quoted. Quotes are doubled, so it's becomes 'it''s'.
            return "'" + StringUtils.replace(arg.toString(), "'", "''") + "'";
        }
    }

    /**
     * Replaces every occurrence of each key with the current value of its supplier.
     */
    @NotNull
    public static String replaceStrings(@NotNull String text, @NotNull Map<String, Supplier<String>> replaceStrings) {
        String result = text;
        // Keys are replaced in the map's order, and every supplier is called even when its key
        // does not occur. A replacement that contains a later key is replaced again.
        for (Map.Entry<String, Supplier<String>> entry : replaceStrings.entrySet()) {
            result = StringUtils.replace(result, entry.getKey(), entry.getValue().get());
        }
        return result;
    }

    /**
     * @return every row as a map from its column names, in safe case (see {@link #toSafeCase}), to
     * the values as the driver returns them; the columns keep their order
     */
    @NotNull
    public static List<Map<String, Object>> executeQueryAndMapRows(@NotNull Connection connection, @NotNull String sql, Object... args) {
        List<Map<String, Object>> result = new ArrayList<>();
        prepareAndExecuteQuery(connection, sql, resultSet -> {
            ResultSetMetaData metaData = resultSet.getMetaData();
            int columnCount = metaData.getColumnCount();
            while (resultSet.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= columnCount; i++) {
                    // Labels are used, so aliases count. Two columns whose labels match in safe
                    // case leave only the last value, kept in the first one's place.
                    row.put(toSafeCase(metaData.getColumnLabel(i)), resultSet.getObject(i));
                }
                result.add(row);
            }
        }, args);
        return result;
    }

    //~ Schema changes -------------------------------------------------------------------------------------------------
    // Table and column names cannot be bound as arguments: they are written into the statements
    // unquoted, as the given SQL of the upgrade scripts names them, so PostgreSQL folds them to
    // lower case like the tables Hibernate makes.

    public static boolean columnExists(@NotNull Connection connection, @NotNull String tableName, @NotNull String columnName) {
        // This matches in any case and any visible schema, as tableExists does.
        Number count = new QueryBuilder(
                "SELECT COUNT(*) FROM information_schema.columns WHERE LOWER(table_name) = ? AND LOWER(column_name) = ?",
                toSafeCase(tableName), toSafeCase(columnName))
                .uniqueResult(connection, 0);
        return count.intValue() > 0;
    }

    /**
     * @return the names of the table's columns as the database reports them, in column order
     */
    @NotNull
    public static List<String> getTableColumnNames(@NotNull Connection connection, @NotNull String tableName) {
        List<String> result = new ArrayList<>();
        for (Object[] row : executeQuery(connection,
                "SELECT column_name FROM information_schema.columns WHERE LOWER(table_name) = ? ORDER BY ordinal_position",
                toSafeCase(tableName))) {
            // column_name is a text column, read as String.
            result.add((String) row[0]);
        }
        return result;
    }

    public static boolean isEmptyTable(@NotNull Connection connection, @NotNull String tableName) {
        Number exists = new QueryBuilder(
                "SELECT CASE WHEN EXISTS (SELECT 1 FROM " + tableName + ") THEN 1 ELSE 0 END")
                .uniqueResult(connection, 0);
        return exists.intValue() == 0;
    }

    /**
     * Creates the table with the columns (name, type with its constraints) when it does not exist;
     * when it does, adds those of the columns it lacks.
     */
    @SafeVarargs
    public static void createOrAlterTable(@NotNull Connection connection, @NotNull String tableName,
                                          @NotNull Pair<String, String>... columns) {
        // Existing columns are left unchanged even if their types differ. Only missing columns are
        // added.
        if (!tableExists(connection, tableName)) {
            createTable(connection, tableName, columns);
            return;
        }
        for (Pair<String, String> column : columns) {
            createColumnIfNotExists(connection, tableName, column.getFirstStrict(), column.getSecondStrict());
        }
    }

    /**
     * Makes the table anew with the columns (name, type with its constraints): an existing table
     * and its rows are dropped.
     */
    @SafeVarargs
    public static void dropAndCreateTable(@NotNull Connection connection, @NotNull String tableName,
                                          @NotNull Pair<String, String>... columns) {
        // The table is dropped first. Otherwise CREATE TABLE would fail on an existing table.
        dropTableIfExists(connection, tableName);
        createTable(connection, tableName, columns);
    }

    @SafeVarargs
    private static void createTable(@NotNull Connection connection, @NotNull String tableName,
                                    @NotNull Pair<String, String>... columns) {
        // ("id", "uuid NOT NULL"), ("name", "varchar(255)") gives "CREATE TABLE t (id uuid NOT
        // NULL, name varchar(255))".
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(columns[i].getFirstStrict()).append(' ').append(columns[i].getSecondStrict());
        }
        sql.append(')');
        // The statement is logged before it runs, so a failing one appears in the log too.
        LOG.info(sql);
        execute(connection, sql.toString());
    }

    public static void dropTable(@NotNull Connection connection, @NotNull String tableName) {
        String sql = "DROP TABLE " + tableName;
        LOG.info(sql);
        execute(connection, sql);
    }

    public static void dropTableIfExists(@NotNull Connection connection, @NotNull String tableName) {
        if (tableExists(connection, tableName)) {
            dropTable(connection, tableName);
        }
    }

    /**
     * Adds the column (type with its constraints) when the table lacks it.
     */
    public static void createColumnIfNotExists(@NotNull Connection connection, @NotNull String tableName,
                                               @NotNull String columnName, @NotNull String type) {
        if (columnExists(connection, tableName, columnName)) {
            return;
        }
        // PostgreSQL takes "ADD COLUMN", and SQL Server takes "ADD".
        String sql = "ALTER TABLE " + tableName + (isPostgreSQL(connection) ? " ADD COLUMN " : " ADD ") + columnName + " " + type;
        LOG.info(sql);
        execute(connection, sql);
    }

    /**
     * Adds the column with the type, or gives an existing column the type; either way the column
     * then allows nulls or not as asked.
     */
    public static void createOrAlterColumn(@NotNull Connection connection, @NotNull String tableName,
                                           @NotNull String columnName, @NotNull String type, boolean nullable) {
        // When the column is added, the nullability is part of its type. When it is changed,
        // PostgreSQL needs a separate action, while SQL Server takes it in the same clause.
        String nullability = nullable ? " NULL" : " NOT NULL";
        if (!columnExists(connection, tableName, columnName)) {
            createColumnIfNotExists(connection, tableName, columnName, type + nullability);
            return;
        }
        String sql;
        if (isPostgreSQL(connection)) {
            // Both actions go in one statement, so the type and the nullability change together.
            sql = "ALTER TABLE " + tableName
                    + " ALTER COLUMN " + columnName + " TYPE " + type
                    + ", ALTER COLUMN " + columnName + (nullable ? " DROP NOT NULL" : " SET NOT NULL");
        } else {
            sql = "ALTER TABLE " + tableName + " ALTER COLUMN " + columnName + " " + type + nullability;
        }
        LOG.info(sql);
        execute(connection, sql);
    }

    public static void dropColumnIfExists(@NotNull Connection connection, @NotNull String tableName, @NotNull String columnName) {
        if (!columnExists(connection, tableName, columnName)) {
            return;
        }
        String sql = "ALTER TABLE " + tableName + " DROP COLUMN " + columnName;
        LOG.info(sql);
        execute(connection, sql);
    }

    //~ Column types and vendor SQL ------------------------------------------------------------------------------------
    // The types are those the dialects give the entity columns (RestoPostgresDialect,
    // RestoSQLServerDialect).

    @NotNull
    public static String getGuidTypeName(@NotNull Connection connection) {
        return isPostgreSQL(connection) ? "uuid" : "uniqueidentifier";
    }

    @NotNull
    public static String getTextTypeName(@NotNull Connection connection) {
        return isPostgreSQL(connection) ? "text" : "ntext";
    }

    @NotNull
    public static String getBooleanTypeName(@NotNull Connection connection) {
        return isPostgreSQL(connection) ? "boolean" : "bit";
    }

    /**
     * The type of amounts: precision 19 (the default numeric precision setting) and scale 9.
     */
    @NotNull
    public static String getNumericTypeWithPrecision(@NotNull Connection connection) {
        return isPostgreSQL(connection) ? "numeric(19, 9)" : "decimal(19, 9)";
    }

    @NotNull
    public static String getDateTimeTypeName(@NotNull Connection connection) {
        return isPostgreSQL(connection) ? "timestamp" : "datetime";
    }

    @NotNull
    public static String getLongType(@NotNull Connection connection) {
        // The name is the same on both databases, so the connection is not read.
        return "bigint";
    }

    /**
     * Variable-length string of up to 255 characters.
     */
    @NotNull
    public static String getCharTypeName(@NotNull Connection connection) {
        return getCharTypeName(connection, 255);
    }

    /**
     * Variable-length string of up to length characters.
     */
    @NotNull
    public static String getCharTypeName(@NotNull Connection connection, int length) {
        return (isPostgreSQL(connection) ? "varchar(" : "nvarchar(") + length + ")";
    }

    /**
     * "TOP n" on MS SQL, to follow SELECT; empty on PostgreSQL, which limits with
     * {@link #getLimitClauseOrEmpty}.
     */
    @NotNull
    public static String getTopClauseOrEmpty(@NotNull Connection connection, int rowCount) {
        // Used together, "SELECT " + top + " * FROM t " + limit limits rows on either database.
        return isPostgreSQL(connection) ? "" : "TOP " + rowCount;
    }

    /**
     * "LIMIT n" on PostgreSQL, to end the query; empty on MS SQL, which limits with
     * {@link #getTopClauseOrEmpty}.
     */
    @NotNull
    public static String getLimitClauseOrEmpty(@NotNull Connection connection, int rowCount) {
        return isPostgreSQL(connection) ? "LIMIT " + rowCount : "";
    }

    /**
     * SQL expression that maps the values of the column to numbers from 1 to maxNumber, the same
     * value always to the same number.
     */
    @NotNull
    public static String getColumnToPositiveNumberSelectClause(@NotNull Connection connection, @NotNull String columnName, int maxNumber) {
        if (isPostgreSQL(connection)) {
            // The hash is cast to bigint before ABS, because the absolute value of the smallest
            // int does not fit in int. A hash of -7 with maxNumber 4 gives 7 % 4 + 1 = 4. A
            // maxNumber of 0 divides by zero. hashtext and CHECKSUM differ, so one value maps to
            // different numbers on the two databases.
            return "(ABS(CAST(hashtext(CAST(" + columnName + " AS text)) AS bigint)) % " + maxNumber + " + 1)";
        }
        return "(ABS(CAST(CHECKSUM(" + columnName + ") AS bigint)) % " + maxNumber + " + 1)";
    }

    //~ Errors and resources -------------------------------------------------------------------------------------------

    /**
     * A batch failure keeps the failures of single statements in the chain of
     * {@link SQLException#getNextException()}, which stack traces do not show; they are added to
     * the throwable as suppressed exceptions.
     */
    public static void addSqlNextExceptionsAsSuppressed(@NotNull Throwable throwable) {
        List<Throwable> added = new ArrayList<>();
        // The throwable itself goes into "added" first, so it is never suppressed into itself,
        // which addSuppressed rejects. The list also stops cycles in the cause and next chains and
        // duplicate additions.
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
        // Locale.setDefault acts on every thread in the JVM. The lock is held for the whole run so
        // that overlapping runs cannot restore each other's locale out of order.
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
                // The locale is restored even when the runnable throws.
                Locale.setDefault(defaultLocale);
            }
        }
    }
}
