/*
 * Wraps SQL Server maintenance commands in static JDBC calls on a connection the caller supplies.
 * Each call closes only its own statement and leaves the connection open. The database name and
 * file path are bound as parameters. Where a command needs the name in its text, the text is built
 * on the server with QUOTENAME and run through sp_executesql. isEnableAutobackups is the one
 * method that reads the cafe's backup settings instead of using a connection.
 */
package resto.db.mssql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.jetbrains.annotations.NotNull;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.DbVendor;
import resto.db.EntityManager;
import resto.db.maintenance.BackupSettings;
import resto.front.CafeSetup;

/**
 * Команды обслуживания базы MS SQL Server: резервное копирование, индексы, сжатие, перезапуск.
 * Имя базы и пути передаются параметрами.
 */
public class SqlBackupHelper {

    private SqlBackupHelper() {
    }

    /** Включено ли автоматическое резервное копирование (только для MS SQL Server). */
    public static boolean isEnableAutobackups() {
        // For any vendor other than MSSQL, autobackups are reported off without reading the
        // settings.
        if (RestoServiceLocator.get(RestoProperties.class).getDbVendor() != DbVendor.MSSQL) {
            return false;
        }
        // The settings are read inside a transaction, and a cafe with no backup settings counts as
        // disabled.
        return RestoServiceLocator.get(EntityManager.class).callTransacted(() -> {
            BackupSettings settings = CafeSetup.getCafe().getBackupSettings();
            return settings != null && settings.isEnabled();
        });
    }

    /** Полная резервная копия базы в файл (файл перезаписывается). */
    public static void backupDatabase(@NotNull Connection connection, @NotNull String dbName, @NotNull String filePath) throws SQLException {
        // WITH INIT overwrites any backup sets already in the target file instead of appending to
        // them.
        try (PreparedStatement statement = connection.prepareStatement("BACKUP DATABASE ? TO DISK = ? WITH INIT")) {
            statement.setString(1, dbName);
            statement.setString(2, filePath);
            statement.execute();
        }
    }

    /** Перестраивает индексы всех таблиц базы соединения. */
    public static void rebuildIndexes(@NotNull Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // sp_MSforeachtable runs the command once per user table of the connection's current
            // database, putting the table name in place of the ?.
            statement.execute("EXEC sp_MSforeachtable 'ALTER INDEX ALL ON ? REBUILD'");
        }
    }

    /** Переключает модель восстановления базы (SIMPLE, FULL или BULK_LOGGED). */
    public static void setRecoveryModel(@NotNull Connection connection, @NotNull String dbName, @NotNull String recoveryModel) throws SQLException {
        // ALTER DATABASE cannot take parameters, so the command is assembled on the server. Only
        // the name goes through QUOTENAME, and the model is appended as given. The callers here
        // pass SIMPLE, BULK_LOGGED or a value returned by getRecoveryModel.
        try (PreparedStatement statement = connection.prepareStatement(
                "DECLARE @sql nvarchar(max) = N'ALTER DATABASE ' + QUOTENAME(?) + N' SET RECOVERY ' + ?; EXEC sp_executesql @sql")) {
            statement.setString(1, dbName);
            statement.setString(2, recoveryModel);
            statement.execute();
        }
    }

    /** Текущая модель восстановления базы. */
    @NotNull
    public static String getRecoveryModel(@NotNull Connection connection, @NotNull String dbName) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT recovery_model_desc FROM sys.databases WHERE name = ?")) {
            statement.setString(1, dbName);
            try (java.sql.ResultSet rs = statement.executeQuery()) {
                // When no database has that name, FULL is returned, so a caller that restores the
                // model afterwards sets FULL.
                return rs.next() ? rs.getString(1) : "FULL";
            }
        }
    }

    /** Сжимает файлы журнала транзакций текущей базы соединения. */
    public static void shrinkLog(@NotNull Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // Collects one DBCC SHRINKFILE per log file of the current database into @sql and runs
            // them as one batch. With no log files, the batch is empty.
            statement.execute("DECLARE @sql nvarchar(max) = N''; "
                    + "SELECT @sql = @sql + N'DBCC SHRINKFILE(' + QUOTENAME(name) + N'); ' FROM sys.database_files WHERE type_desc = 'LOG'; "
                    + "EXEC sp_executesql @sql");
        }
    }

    /** Сжимает базу данных. */
    public static void shrinkDatabase(@NotNull Connection connection, @NotNull String dbName) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("DBCC SHRINKDATABASE(?)")) {
            statement.setString(1, dbName);
            statement.execute();
        }
    }

    /** Перезапускает базу: переводит её в автономный режим и обратно. */
    public static void restartDatabase(@NotNull Connection connection, @NotNull String dbName) throws SQLException {
        // Switching to master keeps this session from holding the database it takes offline.
        // ROLLBACK IMMEDIATE rolls back the open transactions of other sessions and disconnects
        // them, so SET OFFLINE does not wait for them.
        try (PreparedStatement statement = connection.prepareStatement(
                "DECLARE @db nvarchar(max) = QUOTENAME(?); "
                        + "DECLARE @sql nvarchar(max) = N'USE master; ALTER DATABASE ' + @db + N' SET OFFLINE WITH ROLLBACK IMMEDIATE; "
                        + "ALTER DATABASE ' + @db + N' SET ONLINE'; EXEC sp_executesql @sql")) {
            statement.setString(1, dbName);
            statement.execute();
        }
    }
}
