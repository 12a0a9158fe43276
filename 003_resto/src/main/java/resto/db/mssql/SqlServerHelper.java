/*
 * Static helpers for administering the application's database on SQL Server or PostgreSQL:
 * creating, attaching, restoring and dropping databases, switching user modes and snapshot
 * isolation, shrinking files, rebuilding tables or indexes, classifying SQLExceptions and setting
 * session language, date format and statement timeout. Many methods build SQL text and run it
 * through QueryBuilder or DBUtil on a Connection the caller supplies and closes. getServerVersion,
 * shrinkDb and the two rebuild methods open their own connection from
 * SQLServerConnectionProperties and close it with try-with-resources. The vendor is decided in two
 * ways: getDbVendor reads the configured vendor from RestoCoreProperties, while other methods ask
 * DBUtil.isPostgreSQL about the actual connection. The only shared state is the logger and
 * immutable patterns, so calls do not depend on each other's order.
 */
package resto.db.mssql;

import static java.lang.String.format;

import com.google.common.collect.Lists;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.postgresql.util.PSQLException;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.DBUtil;
import resto.db.DbVendor;
import resto.db.QueryBuilder;
import resto.db.maintenance.DBFileType;
import resto.db.upgrade.CyclicKeyDayPredicate;
import resto.db.upgrade.IndexesHelper;
import resto.db.upgrade.RebuildIndexInfo;
import resto.db.upgrade.TableUsageInfo;
import resto.utils.Exceptions;
import resto.utils.FileUtil;
import resto.utils.exceptions.EnumNotImplementedException;
import resto.utils.exceptions.RepeatExceptionHolder;
import resto.utils.log4j.RestoLogger;

/**
 * Final class with a private constructor, used only through its static methods.
 */
public final class SqlServerHelper {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Query template whose single %s is filled with the database name. isReadCommittedSnapshotOn
     * fills it with String.format.
     */
    public static final String SELECT_IS_READ_COMMITTED_SHAPSHOT_ON =
            "SELECT is_read_committed_snapshot_on FROM sys.databases WHERE name= '%s'";

    /**
     * Template filled with the database name by enableReadCommittedSnapshot, which runs it before
     * SET_READ_COMMITTED_SNAPSHOT_ON while the database is in single-user mode.
     */
    public static final String SET_ALLOW_SNAPSHOT_ISOLATION_ON =
            "ALTER DATABASE [%s] SET ALLOW_SNAPSHOT_ISOLATION ON";

    public static final String SET_READ_COMMITTED_SNAPSHOT_ON =
            "ALTER DATABASE [%s] SET READ_COMMITTED_SNAPSHOT ON WITH NO_WAIT";

    /**
     * Template filled with the database name; disableAutoShrink runs it only when the
     * configuration asks for it.
     */
    public static final String SET_AUTO_SHRINK_OFF =
            "ALTER DATABASE [%s] SET AUTO_SHRINK OFF WITH NO_WAIT";

    /**
     * Used with matches(), so the whole message must match. Because '.' is compiled without
     * DOTALL, the phrase and the text around it must sit on one line.
     */
    private static final Pattern DB_ERROR_SUSPECT_PATTERN =
            Pattern.compile(".*It has been marked SUSPECT by recovery.*");

    /**
     * Matches one whitespace character or one hyphen. Each match is replaced separately, so runs
     * are not collapsed.
     */
    private static final Pattern NORMALIZE_SQL_STRINGS_PATTERN = Pattern.compile("[\\s\\-]");

    private SqlServerHelper() {
    }

    /**
    * Заменяет пробельные символы и дефисы на _, чтобы в именах файлов БД не было пробелов.
    *
    * @param str строка, которую требуется нормализовать
    * @return нормализованная строка
    */

    public static String normalizeString(@NotNull String str) {
        // Example: "My Db-1" becomes "My_Db_1", and "a  b" (two spaces) becomes "a__b".
        return NORMALIZE_SQL_STRINGS_PATTERN.matcher(str).replaceAll("_");
    }

    /**
     * Возвращает true, если указанная база данных существует.
     *
     * @param conn          подключение к БД
     * @param databaseName  имя тестируемой БД
     * @return              true, если указанная база данных существует
     */
    public static boolean dbExists(final Connection conn, final String databaseName) {
        // The query differs per engine, chosen from the live connection rather than from the
        // configured vendor.
        final QueryBuilder query;
        if (DBUtil.isPostgreSQL(conn)) {
            // Значение name неявно приводится к тексту, нам надо приводить к нему явно, иначе будет
            // `operator does not exist: name = character varying`.
            query = new QueryBuilder("SELECT 1 FROM pg_database WHERE datname = ?::name", databaseName);
        } else {
            // Any engine other than PostgreSQL is queried through the SQL Server sysdatabases
            // catalog view.
            query = new QueryBuilder("SELECT 1 FROM sysdatabases WHERE name = ?", databaseName);
        }

        // 0 is passed as the fallback for a query that returns no row. A missing database
        // therefore yields 0 and false, and an existing one yields 1 and true.
        return query.uniqueResult(conn, 0) >= 1;
    }


    /**
     * Reads the vendor from configuration on every call. Methods gated by this check follow the
     * configured vendor, not the engine behind the connection they are given.
     */
    public static DbVendor getDbVendor() {
        return RestoServiceLocator.get(RestoCoreProperties.class).getDbVendor();
    }

    public static void dropDatabase(final Connection masterConnection, final String databaseName) {
        // Logged at warn level before any statement runs, so every drop attempt is recorded even
        // if it then fails.
        LOG.warn.stacktrace(RestoException.format("WARNING! Will perform DROP DATABASE \"%s\"", databaseName));

        // PostgreSQL will not drop a database that still has sessions, so every other backend
        // attached to it is terminated first. pg_backend_pid() excludes this session.
        if (DBUtil.isPostgreSQL(masterConnection)) {
            try {
                DBUtil.execute(masterConnection,
                        "SELECT PG_TERMINATE_BACKEND(pid)      \n" +
                        "  FROM pg_stat_activity               \n" +
                        " WHERE datname='" + databaseName + "' \n" +
                        "   AND pid <> pg_backend_pid()        \n"
                );
            } catch (RuntimeException e) {
                // Termination failure is only logged. The DROP below is still attempted and throws
                // if sessions remain.
                LOG.warn.format(e,
                        "Cannot terminate connection with database '%s'. Database deletion will probably fail.", databaseName);
            }

            DBUtil.execute(masterConnection,
                    "DROP DATABASE \"" + databaseName + "\"");
        } else {
            // The next three statements are best-effort preparations. Each failure is logged and
            // the next step still runs, so only the final DROP DATABASE can make this method
            // throw.
            try {
                DBUtil.execute(masterConnection, "SET DEADLOCK_PRIORITY HIGH");
            } catch (Exception e) {
                LOG.warn.format(e, "Cannot set deadlock priority high");
            }

            try {
                DBUtil.execute(masterConnection, "EXEC msdb.dbo.sp_delete_database_backuphistory @database_name = N'" + databaseName + "'");
            } catch (Exception e) {
                LOG.warn.format(e, "Cannot delete database backup history");
            }

            try {
                // ROLLBACK IMMEDIATE rolls back other sessions' open transactions and disconnects
                // them, so the DROP below does not wait on them.
                DBUtil.execute(masterConnection, "ALTER DATABASE [" + databaseName + "] SET SINGLE_USER WITH ROLLBACK IMMEDIATE");
            } catch (Exception e) {
                LOG.warn.format(e, "Cannot set database to single user mode");
            }

            DBUtil.execute(masterConnection,
                    "DROP DATABASE [" + databaseName + "]");
        }
    }

    /**
     * Устанавливает MultiUser-режим для БД
     *
     * @param connection   connection to the database.
     * @param databaseName name of database.
     * @return true, если удалось установить MultiUser-режим для БД
     */
    public static boolean setMultiUserMode(final Connection connection, final String databaseName) {
        // Unlike the other vendor-gated methods, this throws on a non-SQL Server configuration
        // instead of logging and returning.
        if (getDbVendor() != DbVendor.MSSQL) {
            throw RestoException.format("Failed to run setMultiUserMode. This operation supported only on MSSQL.");
        }

        try {
            DBUtil.execute(connection, "ALTER DATABASE [" + databaseName + "] SET MULTI_USER");
            return true;
        }
        catch (Exception e) {
            LOG.error.format(e, "Failed to set multiuser mode");
            return false;
        }
    }

    /**
     * Устанавливает SingleUser-режим для БД
     *
     * @param connection   connection to the database.
     * @param databaseName name of database.
     * @param rollbackImmediate true to promote access by rolling back all uncommitted transactions.
     *
     * @return true, если удалось установить SingleUser-режим для БД
     */
    public static boolean setSingleUserMode(final Connection connection, final String databaseName, final boolean rollbackImmediate) {
        if (getDbVendor() != DbVendor.MSSQL) {
            throw RestoException.format("Failed to run setSingleUserMode. This operation supported only on MSSQL.");
        }

        try {
            // Without rollbackImmediate the plain SET SINGLE_USER is sent and may wait for other
            // sessions to leave. With it, " WITH ROLLBACK IMMEDIATE" is appended.
            String query = "ALTER DATABASE [" + databaseName + "] SET SINGLE_USER";

            if (rollbackImmediate) {
                query += " WITH ROLLBACK IMMEDIATE";
            }

            DBUtil.execute(connection, query);
            return true;
        }
        catch (Exception e) {
            LOG.error.format(e, "Failed to set single user mode");
            return false;
        }
    }

    public static void attachDatabase(final @NotNull Connection conn,
                                      final @NotNull String databaseName,
                                      final @NotNull File mdfPath,
                                      final @NotNull File ldfPath) {
        // On PostgreSQL this is a silent no-op with only a debug log, so callers get no error.
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.debug("Unable to run attachDatabase. This operation supported only on MSSQL.");
            return;
        }

        LOG.info("Attaching database " + databaseName + " with " + mdfPath + " and " + ldfPath);

        // Attaches existing data and log files as a new database. The paths come from
        // File.getPath(), so a relative File yields a relative path that the server resolves.
        DBUtil.execute(conn,
                "CREATE DATABASE [" + databaseName + "] ON   \n" +
                "( FILENAME = N'" + mdfPath.getPath() + "' )," + "\n" +
                "( FILENAME = N'" + ldfPath.getPath() + "' ) \n" +
                " FOR ATTACH                                 \n"
         );
    }

    public static void createNewDatabase(final Connection conn,
                                         final String databaseName,
                                         final @Nullable File mdfFile,
                                         final @Nullable File ldfFile) {
        // The vendor is read once from configuration. Any value other than POSTGRES takes the SQL
        // Server branch.
        final RestoCoreProperties properties = RestoServiceLocator.get(RestoCoreProperties.class);
        final QueryBuilder sql;
        if (properties.getDbVendor() == DbVendor.POSTGRES) {
            final String collate = properties.getNewDbCollationPostgres();
            // An empty configured collation adds no clause. For "ru_RU.UTF-8" the clause is "
            // LC_COLLATE='ru_RU.UTF-8' LC_CTYPE='ru_RU.UTF-8'", inserted right after the encoding.
            final String collateClause = collate.isEmpty() ? "" : format(" LC_COLLATE='%s' LC_CTYPE='%s'", collate, collate);

            sql = new QueryBuilder(format(
                    "CREATE DATABASE \"%s\" WITH ENCODING='UTF8'%s" +
                    " TEMPLATE=template0 CONNECTION LIMIT=-1",
                    databaseName, collateClause));

            // PostgreSQL places files itself, so file arguments are only reported in the log and
            // otherwise ignored.
            if (mdfFile != null) {
                LOG.warn.format("This operation supported only on MSSQL: mdfFile = %s", mdfFile);
            }

            if (ldfFile != null) {
                LOG.warn.format("This operation supported only on MSSQL: ldfFile = %s", ldfFile);
            }
        } else {
            // Parent directories are created before the statement is built, so a failing mkdirs
            // aborts with an exception before any SQL runs.
            if (mdfFile != null) {
                createDirFor(mdfFile);
            }

            if (ldfFile != null) {
                createDirFor(ldfFile);
            }

            sql = new QueryBuilder(format("CREATE DATABASE [%s]", databaseName));

            // The ON PRIMARY clause appears only when a data file is given; otherwise the server
            // chooses the location. For database "shop" the logical data name is "shop" and the
            // log name is "shop_log". Size and growth come from configuration in KB.
            if (mdfFile != null) {
                sql.append(" ON PRIMARY \n");

                sql.append(format("( NAME = N'%s', FILENAME = N'%s', SIZE = %sKB, FILEGROWTH = %sKB )\n",
                        databaseName, mdfFile, properties.getInitialFileSizeKb(), properties.getFileGrowthSizeKb()));
            }

            if (ldfFile != null) {
                sql.append(" LOG ON \n");
                sql.append(format("( NAME = N'%s_log', FILENAME = N'%s', SIZE = %sKB, FILEGROWTH = %sKB )",
                        databaseName, ldfFile, properties.getInitialFileSizeKb(), properties.getFileGrowthSizeKb()));
            }

            // COLLATE comes last, after the optional file clauses. An empty configured collation
            // leaves the server default.
            if (!properties.getNewDbCollationMssql().isEmpty()) {
                sql.append(" COLLATE " + properties.getNewDbCollationMssql());
            }
        }

        LOG.info("Executing database creation statement: " + sql);

        sql.executeUpdate(conn);
    }

    /**
     * Restores a .bak file into databaseName in two steps: first read the logical file names
     * stored in the backup, then restore with MOVE clauses that redirect those names to mdfFile
     * and logFile.
     */
    public static void restoreDemoDatabaseBak(final Connection conn,
                                              final String databaseName,
                                              final File bakFile,
                                              final File mdfFile,
                                              final File logFile) {
        createDirFor(mdfFile);
        createDirFor(logFile);
        //
        //  найти в бекапе поля с mdf и ldf
        //
        LOG.info("Listing files in backup");

        // AtomicReference is used as a mutable holder, because the result-set lambda can only
        // capture effectively final locals.
        final AtomicReference<String> logFileName = new AtomicReference<>();
        final AtomicReference<String> dataFileName = new AtomicReference<>();

        final String canonicalPath = FileUtil.tryGetCanonicalPath(new File(bakFile.getAbsolutePath()));

        // Single quotes in the path are doubled so that the path stays inside the T-SQL string
        // literal. For example, O'Brien.bak becomes O''Brien.bak.
        final String fileNamesQuery =
                "RESTORE FILELISTONLY FROM DISK = '" + StringUtils.replace(canonicalPath, "'", "''") + "'";
        if (LOG.isInfoEnabled()) {
            LOG.info("Executing: " + fileNamesQuery);
        }

        new QueryBuilder(fileNamesQuery).executeQuery(
            conn,
            rs -> {
                // Rows with Type "D" hold data files and rows with "L" hold log files; other types
                // are ignored. If a backup lists several data or log files, the last row of each
                // type wins.
                while (rs.next()) {
                    final String fileType = rs.getString("Type");
                    final String fileName = rs.getString("LogicalName");
                    if ("D".equals(fileType)) {
                        dataFileName.set(fileName);
                    } else if ("L".equals(fileType)) {
                        logFileName.set(fileName);
                    }
                }
        });

        // A backup without a data or log entry cannot be mapped to the target files, so the
        // restore is refused before any RESTORE DATABASE runs.
        if (dataFileName.get() == null) {
            throw RestoException.format("Can't determine dataFileName");
        }

        if (logFileName.get() == null) {
            throw RestoException.format("Can't determine logFileName");
        }

        LOG.info("Restoring database backup from " + bakFile + " to database " + databaseName);
        // REPLACE lets the restore overwrite an existing database of the same name. Each MOVE
        // redirects one logical name found above to the new physical path.
        final String restoreQuery =
                "RESTORE DATABASE [" + databaseName + "]\n" +
                "FROM DISK = '" + StringUtils.replace(FileUtil.tryGetCanonicalPath(bakFile), "'", "''") + "'\n" +
                "WITH MOVE '" + dataFileName.get() + "' TO '" + StringUtils.replace(mdfFile.getPath(), "'", "''") + "',\n" +
                "MOVE '" + logFileName.get() + "' TO '" + StringUtils.replace(logFile.getPath(), "'", "''") + "',\n" +
                "REPLACE;";
        if (LOG.isInfoEnabled()) {
            LOG.info("Executing: " + restoreQuery);
        }

        new QueryBuilder(restoreQuery).execute(conn);
    }

    /**
     * Создает папку для указанного файла.
     *
     * @param file путь
     */
    private static void createDirFor(final File file) {
        // getParentFile() is null for a bare file name, and then nothing is created. An existing
        // directory is left as it is.
        final File dbDir = file.getParentFile();
        if (dbDir != null && !dbDir.exists()) {
            final boolean created = dbDir.mkdirs();
            // mkdirs returns false when it cannot create the directories, and that case is turned
            // into an exception naming the absolute path.
            if (!created) {
                throw RestoException.format("Cannot create directory for database data: %s", dbDir.getAbsolutePath());
            }
        }
    }

    public static boolean isTransactionLogIsFullError(SQLException sqlException) {
        // Compares only the vendor error code with 9002; the SQLState and message are ignored.
        return sqlException.getErrorCode() == 9002;
    }


    public static boolean isSchemaError(final SQLException sqlException) {
        final String sqlState = sqlException.getSQLState();

        // A null SQLState is never treated as a schema error. Otherwise any state beginning with
        // "S00" or "42S" counts.
        return sqlState != null && (sqlState.startsWith("S00") || sqlState.startsWith("42S"));
    }

    public static boolean isDeadlockError(SQLException sqlException) {
        // Because ?: binds looser than && and ||, the expression reads: for a PSQLException, only
        // SQLState "40P01" counts. For other exceptions it is (configured vendor is MSSQL and
        // error code 1205) or SQLState "40001". So "40001" counts on any vendor when the exception
        // is not a PSQLException.
        return sqlException instanceof PSQLException
                // Обработка для PostgreSQL
                ? "40P01".equals(sqlException.getSQLState())
                // Обработка для MSSQL
                : getDbVendor() == DbVendor.MSSQL
                && sqlException.getErrorCode() == 1205
                || "40001".equals(sqlException.getSQLState());
    }

    public static boolean isConnectionError(SQLException sqlException) {
        // There are three independent alternatives: an exact pool message, any SQLState in class
        // "08", or any SQLTimeoutException. The null checks keep a missing message or state from
        // throwing.
        return sqlException.getMessage() != null
                && sqlException.getMessage().equals("Connections could not be acquired from the underlying database!")
                || sqlException.getSQLState() != null
                && sqlException.getSQLState().startsWith("08")
                || sqlException instanceof SQLTimeoutException;
    }

    public static boolean isDbSuspectError(SQLException sqlException) {
        // A null message returns false instead of throwing.
        return sqlException.getMessage() != null
                && DB_ERROR_SUSPECT_PATTERN.matcher(sqlException.getMessage()).matches();
    }

    public static List<String> listFiles(final Connection connection, final String databaseName) {
        // On PostgreSQL this returns an empty list, so getDatabaseDataFile and getDatabaseLogFile
        // return null there.
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.trace("Unable to run listFiles. This operation supported only on MSSQL.");
            return Collections.emptyList();
        }

        final List<String> files = Lists.newArrayList();

        // type: 0 = .mdf, 1 = .ldf
        final QueryBuilder sql = new QueryBuilder(
                "SELECT type_desc, physical_name " +
                " FROM sys.master_files" +
                " WHERE database_id=(" +
                " SELECT database_id" +
                " FROM sys.databases" +
                " WHERE name=?)" +
                " ORDER BY type",
                databaseName);

        sql.executeQuery(connection, (final ResultSet resultSet) -> {
            while (resultSet.next()) {
                // Column 2 is physical_name; type_desc is selected only for the ordering context
                // and is not read.
                final String name = resultSet.getString(2);

                files.add(name);
            }
        });

        return files;
    }

    @Nullable
    public static File getDatabaseDataFile(final Connection connection, final String databaseName) {
        final List<String> files = listFiles(connection, databaseName);
        // The first path in type order is taken as the data file. An unknown database or a non-SQL
        // Server vendor yields null.
        return files.isEmpty() ? null : new File(files.get(0));
    }

    @Nullable
    public static File getDatabaseLogFile(final Connection connection, final String databaseName) {
        final List<String> files = listFiles(connection, databaseName);
        // The second path is taken as the log file only when at least two files are listed;
        // otherwise the result is null.
        return files.size() > 1 ? new File(files.get(1)) : null;
    }

    /**
     * Get the used MSSQL database data file size.
     *
     * @param connection Connection to the database.
     * @param databaseName Name of database.
     *
     * @return The used MSSQL data file size.
     */
    public static long getUsedDatabaseDataFileSize(final Connection connection, final String databaseName) {
        // Returns 0 outside SQL Server. Callers cannot tell that from a real size of 0.
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.trace("Unable to run used data files size. This operation supported only on MSSQL.");
            return 0L;
        }

        // Sums, over the named database's ROWS files, each file's SpaceUsed value divided by 128.0
        // and rounded to a whole number. For example, 1000 and 300 give 8 + 2 = 10. fileproperty
        // is evaluated in the connection's current database through dbo.sysfiles.
        final QueryBuilder sql = new QueryBuilder(
            "SELECT SUM(CONVERT(                                             " +
                                           "\n" +
            "       INT, round(fileproperty(a.name, 'SpaceUsed')/128.0,0)))  " +
                                           "\n" +
            "  FROM dbo.sysfiles a                                           " +
                                           "\n" +
            " WHERE a.fileid IN (                                            " +
                                           "\n" +
            "         SELECT f.file_id                                       " +
                                           "\n" +
            "           FROM sys.master_files f                              " +
                                           "\n" +
            "      LEFT JOIN sys.databases d                                 " +
                                           "\n" +
            "             ON d.database_id = f.database_id                   " +
                                           "\n" +
            "          WHERE f.database_id = DB_ID(?)                        " +
                                           "\n" +
            "            AND f.type_desc = 'ROWS'                            " +
                                           "\n" +
            ")                                                               " +
            "\n",
            databaseName);

        // The single aggregate value is cast to Number and widened to long.
        final Number result = (Number) sql.uniqueResultStrict(connection);

        return result.longValue();
    }

    @NotNull
    public static String getServerVersion() {

        final DbVendor dbVendorRc = getDbVendor();

        // Opens its own master connection per call and closes it with try-with-resources. Any
        // failure is rethrown through RestoException.rethrow.
        switch (dbVendorRc) {
            case MSSQL:
                try (final Connection connection =
                             SQLServerConnectionProperties.getInstance().createMasterConnection()) {

                    final String fullVersion = String.valueOf(
                            new QueryBuilder("SELECT @@version").uniqueResultStrict(connection));

                    final String edition = String.valueOf(
                            new QueryBuilder("SELECT SERVERPROPERTY('Edition')").uniqueResultStrict(connection));

                    // Only the first line of @@version is kept, trimmed, and joined with the
                    // edition by one space. For "Microsoft SQL Server X\n..." and edition "E", the
                    // result is "Microsoft SQL Server X E".
                    final String version = format("%s %s", SPLIT_MSSQL_VERSION_PATTERN.split(fullVersion)[0].trim(), edition);

                    if (LOG.isTraceEnabled()) {
                        LOG.trace(format("Database vendor version: %s. Raw value: %s", version, fullVersion));
                    }

                    return version;
                } catch (Exception e) {
                    throw RestoException.rethrow(e);
                }

            case POSTGRES:
                try (final Connection connection =
                             SQLServerConnectionProperties.getInstance().createMasterConnection()) {

                    // PostgreSQL's version() text is returned unchanged, with no edition.
                    final String version = String.valueOf(
                            new QueryBuilder("SELECT version();").uniqueResultStrict(connection));

                    if (LOG.isTraceEnabled()) {
                        LOG.trace(format("Database vendor version: %s", version));
                    }

                    return version;
                } catch (Exception e) {
                    throw RestoException.rethrow(e);
                }


            // Vendors other than MSSQL and POSTGRES are rejected rather than given a default.
            default:
                throw new EnumNotImplementedException(dbVendorRc);
        }
    }

    /**
     * Splits on either CR or LF, so the first element is the first line whether the text uses \n
     * or \r\n.
     */
    private static final Pattern SPLIT_MSSQL_VERSION_PATTERN = Pattern.compile("[\r\n]");

    /**
     * Returns the logical name of the file of the given type in the connection's current database.
     * The DBFileType value is bound as a parameter through getType().
     */
    public static String getFileName(final DBFileType type, final Connection connection) {
        return (String)
                new QueryBuilder(
                        "SELECT name                " +
                    "\n" +
                        "  FROM sys.database_files  " +
                    "\n" +
                        " WHERE type=?              " +
                    "\n",
                    type.getType())
                    .uniqueResultStrict(connection);
    }

    public static void enableReadCommittedSnapshot(
            final Connection connection,
            final String databaseName) {
        // The gates run in order: vendor, configuration flag, then current state. The ALTER
        // statements run only when all three allow it.
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.debug("Skipping to enableReadCommittedSnapshot. This operation supported only on MSSQL");
            return;
        }

        final RestoCoreProperties properties = RestoServiceLocator.get(RestoCoreProperties.class);

        if (!properties.shouldEnableReadCommittedSnapshot()) {
            LOG.debug("Setting ReadCommittedSnapshot mode skipped.");
            return;
        }

        if (isReadCommittedSnapshotOn(connection, databaseName)) {
            LOG.debug("Db is already in ReadCommittedSnapshot mode.");
            return;
        }

        LOG.debug("Setting on ReadCommittedSnapshot mode...");

        // The result is ignored. If single-user mode cannot be set, the ALTERs below are still
        // tried and may fail because of other sessions.
        setSingleUserMode(connection, databaseName, true);

        try {
            DBUtil.execute(connection, format(SET_ALLOW_SNAPSHOT_ISOLATION_ON, databaseName));
            DBUtil.execute(connection, format(SET_READ_COMMITTED_SNAPSHOT_ON, databaseName));
        } finally {
            // This runs whether or not both ALTER statements succeeded, so the database is not
            // left in single-user mode.
            setMultiUserMode(connection, databaseName);
        }

        LOG.debug("ReadCommittedSnapshot mode enabled.");
    }

    /**
     * On SQL Server the statement runs only when shouldDisableAutoShrink is true; otherwise
     * nothing happens.
     */
    public static void disableAutoShrink(final Connection connection, final String databaseName) {
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.debug("Skipping to disableAutoShrink. This operation supported only on MSSQL");
            return;
        }

        final RestoCoreProperties properties = RestoServiceLocator.get(RestoCoreProperties.class);

        if (properties.shouldDisableAutoShrink()) {
            new QueryBuilder(format(SET_AUTO_SHRINK_OFF, databaseName)).execute(connection);
        }
    }


    /**
     * Opens a master connection, looks up the logical name of the DB-type file on it, and shrinks
     * that file. The lookup uses whatever database the master connection has as current.
     */
    public static void shrinkDb() throws Exception {
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.warn.format("Unable to run shrinkDb. This operation supported only on MSSQL");
            return;
        }
        try (final Connection c = SQLServerConnectionProperties.getInstance().createMasterConnection()) {
            dbccShrinkFile(c, getFileName(DBFileType.DB, c));
        }
    }

    public static void dbccShrinkFile(final @NotNull Connection c, final @NotNull String fileName) {
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.warn.format("Unable to run dbccShrinkFile. This operation supported only on MSSQL");
            return;
        }

        LOG.info(String.format("Shrinking DB log %s", fileName));
        // The file name is inserted into DBCC SHRINKFILE as it is, unquoted. The log text says
        // "log", but whatever file name is passed is shrunk.
        new QueryBuilder(format("DBCC SHRINKFILE(%s)", fileName)).execute(c);
    }

    /**
     * Запрещает автоматическое закрытие БД, если она не используется.
     *
     * @param connection   Соединение с БД.
     * @param databaseName Имя БД.
     */
    public static void disableAutoClose(Connection connection, String databaseName) {
        // Outside SQL Server this only logs at debug level and returns.
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.debug("Skipping to run disableAutoClose. This operation supported only on MSSQL.");
            return;
        }

        new QueryBuilder(
                format("ALTER DATABASE [%s] SET AUTO_CLOSE OFF WITH NO_WAIT", databaseName))
                    .execute(connection);

        LOG.debug("auto_close mode disabled.");
    }



    private static boolean isReadCommittedSnapshotOn(
            final Connection connection,
            final String dbName) {
        // false is passed as the fallback, so a name not found in sys.databases reads as "snapshot
        // off". enableReadCommittedSnapshot would then try to enable it.
        return new QueryBuilder(
                String.format(SELECT_IS_READ_COMMITTED_SHAPSHOT_ON, dbName))
                    .uniqueResult(connection, false);
    }

    /**
     * PostgreSQL-only counterpart of performRebuildIndexes. Every exception, including a failure
     * to connect, is logged as a warning and swallowed, so the caller never sees a failure.
     */
    public static void performRebuildTables(final int divider, final int minSizeBytes, final int durationLimitSoftSec) {
        if (getDbVendor() != DbVendor.POSTGRES) {
            LOG.warn.format("Unable to run performRebuildTables. This operation supported only on PostgreSQL.");
            return;
        }

        try (final Connection c = SQLServerConnectionProperties.getInstance().createUserConnection()) {
            // Autocommit is switched on so that each rebuild statement issued on this connection
            // is committed by itself.
            c.setAutoCommit(true);

            final List<TableUsageInfo> allTables = IndexesHelper.getExistingTablesUsage(c, minSizeBytes);

            // When divider is positive, only the tables accepted by a CyclicKeyDayPredicate built
            // from divider and today's date are rebuilt, so the chosen subset depends on the
            // current day. Zero or negative rebuilds all tables at least minSizeBytes in size.
            if (divider > 0) {
                final List<TableUsageInfo> someTables =
                        allTables.stream()
                                .filter(new CyclicKeyDayPredicate<>(divider, LocalDate.now()))
                                .collect(Collectors.toList());

                LOG.info.format("Rebuilding only %d of %d tables (divider = %d, duration limit = %s)",
                        someTables.size(), allTables.size(), divider, formatRebuildDuration(durationLimitSoftSec));

                IndexesHelper.rebuildTables(c, someTables, durationLimitSoftSec);
            } else {
                LOG.info.format("Rebuilding all %d tables (divider = %d, duration limit = %s)",
                        allTables.size(), divider, formatRebuildDuration(durationLimitSoftSec));

                IndexesHelper.rebuildTables(c, allTables, durationLimitSoftSec);
            }
        } catch (Exception e) {
            LOG.warn.format(e, "Error rebuilding tables");
        }
    }

    /**
     * SQL Server counterpart of performRebuildTables. Same flow: autocommit on, fragmentation list
     * filtered by minSizeBytes, optional day-based subset when divider > 0, then rebuild under the
     * soft duration limit. Errors are only logged.
     */
    public static void performRebuildIndexes(final int divider, final int minSizeBytes, final int durationLimitSoftSec) {
        if (getDbVendor() != DbVendor.MSSQL) {
            LOG.warn.format("Unable to run performRebuildIndexes. This operation supported only on MSSQL.");
            return;
        }

        try (final Connection c = SQLServerConnectionProperties.getInstance().createUserConnection()) {
            c.setAutoCommit(true);

            final List<RebuildIndexInfo> allIndexes = IndexesHelper.getExistingIndexesFragmentation(c, minSizeBytes);

            if (divider > 0) {
                final List<RebuildIndexInfo> someIndexes =
                    allIndexes.stream()
                            .filter(new CyclicKeyDayPredicate<>(divider, LocalDate.now()))
                            .collect(Collectors.toList());

                LOG.info.format("Rebuilding only %d of %d indexes (divider = %d, duration limit = %s)",
                        someIndexes.size(), allIndexes.size(), divider, formatRebuildDuration(durationLimitSoftSec));

                IndexesHelper.rebuildIndexes(c, someIndexes, durationLimitSoftSec);
            } else {
                LOG.info.format("Rebuilding all %d indexes (divider = %d, duration limit = %s)",
                        allIndexes.size(), divider, formatRebuildDuration(durationLimitSoftSec));

                IndexesHelper.rebuildIndexes(c, allIndexes, durationLimitSoftSec);
            }
        } catch (Exception e) {
            LOG.warn.format(e, "Error rebuilding indexes");
        }
    }

    private static String formatRebuildDuration(int durationLimitSoftSec) {
        // Used only in log text: 0 gives "off" and 300 gives "300 s". A negative value is printed
        // as-is, for example "-5 s".
        return durationLimitSoftSec == 0
                ? "off"
                : format("%d s", durationLimitSoftSec);
    }

    /**
     * Builds T-SQL expression text only and runs nothing. ("Data", "name", "nvarchar(100)") gives
     * CAST([Data] AS xml).value('(/r/name)[1]', 'nvarchar(100)'), which reads the first match
     * under root element r.
     */
    public static String getXmlXPathValue(final String xmlColumnName, final String xmlPath, final String valueType) {
        return format("CAST([%s] AS xml).value('(/r/%s)[1]', '%s')", xmlColumnName, xmlPath, valueType);
    }

    public static String getDropViewIfExistsSql(final String viewName) {
        // %n inserts the platform line separator between the two lines. The same viewName is used
        // both as the string compared with TABLE_NAME and as the bracketed identifier to drop.
        return format("IF EXISTS (SELECT TABLE_NAME FROM INFORMATION_SCHEMA.VIEWS%n" +
                " WHERE TABLE_NAME = '%s') DROP VIEW [%s]", viewName, viewName);
    }

    @Nullable
    public static Integer tryGetProcessId(final Connection connection) {
        // Only IllegalStateException is turned into null; any other exception from the query
        // propagates to the caller.
        try {
            return getProcessId(connection);
        } catch (IllegalStateException e) {
            if (LOG.isTraceEnabled()) {
                LOG.trace("No process id is assigned to connection", e);
            }

            return null;
        }
    }

    /**
     * Возвращает идентификатор серверного процесса, обслуживающего соединение.
     */
    public static int getProcessId(final Connection connection) {
        // Chooses the query from the live connection: pg_backend_pid() on PostgreSQL, @@SPID
        // otherwise. A missing value in either branch raises the same error.
        if (DBUtil.isPostgreSQL(connection)) {
            final Number number = new QueryBuilder("SELECT pg_backend_pid()").uniqueResult(connection, null);
            if (number == null) {
                throw Exceptions.illegalState("No process id is assigned to connection");
            }
            return number.intValue();
        } else {
            final Number number = new QueryBuilder("SELECT @@SPID").uniqueResult(connection, null);
            if (number == null) {
                throw Exceptions.illegalState("No process id is assigned to connection");
            }

            return number.intValue();
        }
    }

    public static boolean isProcessExists(final Connection connection, final int processId) {
        // processId is an int, so it is formatted straight into the SQL. TOP 1 and LIMIT 1 cap the
        // result at one row, and any returned row means the process exists.
        final String sql = DBUtil.isPostgreSQL(connection)
                ? format("SELECT 1 FROM pg_stat_activity WHERE pid = %s LIMIT 1", processId)
                : format("SELECT TOP 1 1 FROM sys.sysprocesses WHERE spid = %s", processId);

        final Number result = new QueryBuilder(sql).uniqueResult(connection, null);

        return result != null;
    }

    /**
     * Sends one termination request and returns without checking whether the process is gone;
     * isProcessExists can be used to check. The PostgreSQL branch binds the id as a parameter,
     * while the SQL Server branch appends it to "kill ".
     */
    public static void killAsync(final Connection connection, final int processId) {
        if (DBUtil.isPostgreSQL(connection)) {
            new QueryBuilder("SELECT pg_terminate_backend(?)", processId).execute(connection);
        } else {
            DBUtil.execute(connection, "kill " + processId);
        }
    }

    /**
     * Value syntax differs per engine. "ISO, DMY" becomes SET DATESTYLE = "ISO, DMY" on
     * PostgreSQL, and "dmy" becomes SET DATEFORMAT dmy elsewhere. Failures are not caught here.
     */
    public static void setDateFormat(final Connection connection, final String dateFormat) {
        if (DBUtil.isPostgreSQL(connection)) {
            final QueryBuilder queryBuilder = new QueryBuilder("SET DATESTYLE = \"" + dateFormat + "\"");
            queryBuilder.execute(connection);
        } else {
            final QueryBuilder queryBuilder = new QueryBuilder("SET DATEFORMAT " + dateFormat);
            queryBuilder.execute(connection);
        }
    }

    /**
     * Устанавливает для соединения язык сообщений сервера и формат дат.
     * @param connection Соединение.
     * @param properties Конфигурация.
     */
    public static void changeLanguage(@NotNull final Connection connection, @NotNull final RestoCoreProperties properties) {
        final String dbLcMessages = properties.getDbLcMessages();
        final String dbDefaultLanguage = properties.getDbDefaultLanguage();
        final String dateFormat = properties.getDbDateFormat();

        // The vendor comes from the properties, while setDateFormat below checks the connection
        // itself. Language errors are logged at warn level the first time and at trace level when
        // RepeatExceptionHolder reports the same value and error again.
        switch (properties.getDbVendor()) {
            case MSSQL:
                // A Statement is opened even when no language is configured, and then it is closed
                // unused.
                try (Statement ps = connection.createStatement()) {
                    if (!dbDefaultLanguage.isEmpty()) {
                        ps.execute("SET LANGUAGE " + dbDefaultLanguage);
                    }
                } catch (SQLException e) {
                    if (RepeatExceptionHolder.INSTANCE.isOccurredAgain(dbDefaultLanguage, e)) {
                        LOG.trace.format(e, "Cannot change the language of SQL Server: db-default-language=%s (repeated}", dbDefaultLanguage);
                    } else {
                        LOG.warn.format(e, "Cannot change the language of SQL Server: db-default-language=%s", dbDefaultLanguage);
                    }
                }
                break;
            case POSTGRES:
                // An empty lc_messages setting skips the statement entirely; the value is quoted
                // as a string literal.
                if (!dbLcMessages.isEmpty()) {
                    try (Statement ps = connection.createStatement()) {
                        ps.execute("SET lc_messages TO '" + dbLcMessages + "'");
                    } catch (SQLException e) {
                        if (RepeatExceptionHolder.INSTANCE.isOccurredAgain(dbLcMessages, e)) {
                            LOG.trace.format(e, "Cannot change the language of PostgreSQL: db-lc-messages=%s (repeated}", dbLcMessages);
                        } else {
                            LOG.warn.format(e, "Cannot change the language of PostgreSQL: db-lc-messages=%s", dbLcMessages);
                        }
                    }
                }
                break;
            default:
                throw RestoException.format("Bad current vendor: %s", properties.getDbVendor());
        }

        // The date format is applied after the language for both vendors, because SET LANGUAGE on
        // SQL Server can also change the session date format. An empty setting leaves the session
        // default.
        if (!dateFormat.isEmpty()) {
            setDateFormat(connection, dateFormat);
        }
    }

    public static void setStatementTimeout(@NotNull final Connection connection, @NotNull final RestoCoreProperties properties) {
        // The configured timeout is read before the switch but is used only for PostgreSQL, where
        // a bare number is taken as milliseconds. For example, 30000 gives SET statement_timeout
        // TO '30000'.
        final int timeoutMs = properties.getDbDefaultStatementTimeoutMs();

        switch (properties.getDbVendor()) {
            // SQL Server sessions are left unchanged here.
            case MSSQL:
                break;
            case POSTGRES:
                try (Statement ps = connection.createStatement()) {
                    ps.execute("SET statement_timeout TO '" + timeoutMs + "'");
                } catch (SQLException e) {
                    // Repeated failures are tracked under the fixed key "statement_timeout", so
                    // only the first occurrence of an error is logged at warn level.
                    if (RepeatExceptionHolder.INSTANCE.isOccurredAgain("statement_timeout", e)) {
                        LOG.trace.format(e, "Cannot change statement_timeout for PostgreSQL (repeated}");
                    } else {
                        LOG.warn.format(e, "Cannot change statement_timeout for PostgreSQL");
                    }
                }
                break;
            default:
                throw RestoException.format("Bad current vendor: %s", properties.getDbVendor());
        }
    }
}
