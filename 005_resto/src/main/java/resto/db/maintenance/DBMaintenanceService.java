/*
 * Exposes database maintenance as the remote service "dbmaintenance": backup status and the backup
 * list, changes to backup and event-cleaning settings, backups, index rebuilds, restart, log and
 * database shrinking, event cleaning, and size statistics. Each operation except the status reads,
 * the settings change and cleanEvents first checks that the vendor is MSSQL. On any other vendor
 * it logs a warning and returns, or returns an empty map. Task-based operations build a task in
 * DbMaintenanceTasks and run it through runDbMaintenanceTask. Their back event fires only when
 * that call returns without throwing. getDBInfo asks SQL Server for sizes and counts over one JDBC
 * connection and returns whatever values it managed to collect.
 */
package resto.db.maintenance;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.DatabaseTasksTimer;
import resto.db.DbVendor;
import resto.db.EntityManager;
import resto.db.QueryBuilder;
import resto.db.cleaning.events.CleanEventsSettings;
import resto.db.cleaning.events.CleanEventsTimer;
import resto.db.hibernate.HibernateSession;
import resto.db.mssql.SQLServerConnectionProperties;
import resto.db.mssql.SqlBackupHelper;
import resto.event.BackEvents;
import resto.front.CafeSetup;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.Pair;
import resto.utils.io.SystemUtil;
import resto.utils.log4j.RestoLogger;

@RemoteService(name = "dbmaintenance")
public class DBMaintenanceService
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    @Op(dontSendEntityUpdates = true)
    @NotTransacted
    public static boolean isAutobackupsEnabled() {
        return SqlBackupHelper.isEnableAutobackups();
    }

    @Op(dontSendEntityUpdates = true)
    @NotTransacted
    public static DbLastBackupStatus getLastBackupStatus() {
        // The second and third flags are true when DbMaintenanceTasks holds no recorded exception
        // for the last full backup and the last backup.
        return new DbLastBackupStatus(
            SqlBackupHelper.isEnableAutobackups(),
            DbMaintenanceTasks.INSTANCE.getLastFullBackupException() == null,
            DbMaintenanceTasks.INSTANCE.getLastBackupException() == null
        );
    }

    @Op(dontSendEntityUpdates = true)
    @NotTransacted
    public static DBMaintenanceTaskType getDBMaintenanceCurrentTask() {
        return DbMaintenanceTasks.getTaskType();
    }

    @Op
    @NotTransacted
    public static void setDbMaintenanceSettings(
        @Arg("backupSettings") final BackupSettings backupSettings,
        @Arg("cleanEventsSettings") final CleanEventsSettings cleanEventsSettings
    ) {
        // The new settings are written in their own transaction. Rescheduling and the change event
        // come only after runTransacted returns.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            final CafeSetup cafeSetup = CafeSetup.getCafe();
            cafeSetup.setBackupSettings(backupSettings);
            cafeSetup.setCleanEventsSettings(cleanEventsSettings);
        });

        DatabaseTasksTimer.INSTANCE.scheduleNextBackup(false);
        CleanEventsTimer.getSingleton().scheduleNextCleaning();

        BackEvents.fireDbBackupSettingsChanged();
    }

    @Op
    @NotTransacted
    public static void removeBackup(@Arg("name") final String fileName) {
        // On other vendors nothing is removed and no removal event is fired.
        if (!isSqlServer()) {
            LOG.warn.format("Skipping to run DBMaintenanceService.removeBackup. This operation supported only on MSSQL");
            return;
        }

        DbBackupCreator.removeBackupInternal(fileName);

        // Fired only if removeBackupInternal returned without throwing.
        BackEvents.fireDatabaseBackupRemoved(fileName);
    }

    @Op
    @NotTransacted
    public static void autoBackupNow() {
        if (!isSqlServer()) {
            LOG.warn.format("Skipping to run DBMaintenanceService.autoBackupNow. This operation supported only on MSSQL");
            return;
        }
        runDbMaintenanceTask(DbMaintenanceTasks.createFullDatabaseBackupTask(false));

        BackEvents.fireDbBackupNow();
    }

    @Op
    @NotTransacted
    public static void manualBackupNow() {
        manualBackupNow(true);
    }

    /**
     * Lets server code choose whether the backup is tracked in the background. The remote
     * operation always passes true.
     */
    public static void manualBackupNow(boolean enableBackgroundTracking) {
        if (!isSqlServer()) {
            LOG.warn.format("Skipping to run DBMaintenanceService.manualBackupNow. This operation supported only on MSSQL");
            return;
        }
        runDbMaintenanceTask(DbMaintenanceTasks.createManualFullBackupTask(enableBackgroundTracking));

        BackEvents.fireDbBackupNow();
    }

    @Op
    @NotTransacted
    public static void rebuildIndexes(@Arg("runInBulkLoggedRecoveryModel") final boolean runInBulkLoggedRecoveryModel) {
        if (!isSqlServer()) {
            LOG.warn.format("Skipping to run DBMaintenanceService.rebuildIndexes. This operation supported only on MSSQL");
            return;
        }
        runDbMaintenanceTask(DbMaintenanceTasks.createRebuildIndexesTaskForce(runInBulkLoggedRecoveryModel));

        BackEvents.fireDbIndexesRebuilt();
    }

    @Op
    @NotTransacted
    public static void restartDB() {
        if (!isSqlServer()) {
            LOG.warn.format("Skipping to run DBMaintenanceService.restartDB. This operation supported only on MSSQL");
            return;
        }
        // выполняем запрос на рестарт БД только на Windows
        boolean canRun = Boolean.TRUE.equals(SystemUtil.callOsSpecific(() -> true, () -> false));

        if (!canRun) {
            LOG.warn.format("Skipping to run DBMaintenanceService.restartDB. This operation supported only on Windows");
            return;
        }

        runDbMaintenanceTask(DbMaintenanceTasks.createRestartDatabaseTask());

        BackEvents.fireDbRestarted();
    }

    @Op
    @NotTransacted
    public static void clearLog(@Arg("simpleRecoveryModel") final boolean runInSimpleRecoveryModel) {
        if (!isSqlServer()) {
            LOG.warn.format("Skipping to run DBMaintenanceService.clearLog. This operation supported only on MSSQL");
            return;
        }
        // The flag is forwarded to the task as whether to run in the simple recovery model.
        runDbMaintenanceTask(DbMaintenanceTasks.createShrinkDatabaseLogTask(runInSimpleRecoveryModel));
        BackEvents.fireDbLogCleared();
    }

    @Op
    @NotTransacted
    public static void clearDb() {
        if (!isSqlServer()) {
            LOG.warn.format("Skipping to run DBMaintenanceService.clearDb. This operation supported only on MSSQL");
            return;
        }
        runDbMaintenanceTask(DbMaintenanceTasks.createShrinkDatabaseTask());

        BackEvents.fireDbCleared();
    }

    /**
     * Unlike the other task operations, this one does not check the vendor.
     */
    @Op
    @NotTransacted
    public static void cleanEvents() {
        // Настройки получаем через транзакцию.
        final CleanEventsSettings cleanEventsSettings = CleanEventsSettings.getCopyTransacted();

        runDbMaintenanceTask(DbMaintenanceTasks.createCleanEventsTask(cleanEventsSettings));

        BackEvents.fireDbEventsCleaned();
    }

    /**
     * Any failure outside the log-size query ends the collection. It is logged, and the map is
     * returned with only the entries added so far.
     */
    @Op
    @UsesDB
    public static Map<DBInfoParameter, String> getDBInfo() {
        if (!isSqlServer()) {
            // TODO поддержать и здесь часть параметров
            return Collections.emptyMap();
        }

        // An EnumMap keeps its entries in the declaration order of DBInfoParameter.
        final Map<DBInfoParameter, String> map = new EnumMap<>(DBInfoParameter.class);
        try {
            try (final Connection connection = HibernateSession.getJDBCConnection()) {
                // EXEC sp_spaceused
                try (final PreparedStatement stmnt1 = connection.prepareStatement("EXEC sp_spaceused")) {
                    // DBCC SQLPERF (logspace)
                    try (final PreparedStatement stmnt2 = connection.prepareStatement("DBCC SQLPERF (logspace)")) {
                        // DBCC SHOWFILESTATS
                        try (final PreparedStatement stmnt3 = connection.prepareStatement("DBCC SHOWFILESTATS")) {

                            // sp_spaceused returns two result sets: database_size is in the first,
                            // and data and index_size are in the second, which getMoreResults
                            // moves to.
                            boolean returnedResultSet = stmnt1.execute();

                            if (returnedResultSet) {
                                ResultSet rs = stmnt1.getResultSet();
                                rs.next();
                                String fullSize = rs.getString("database_size"); // Размер БД, включая индексы
                                rs.close();
                                stmnt1.getMoreResults();
                                rs = stmnt1.getResultSet();  // получаем следующий результат
                                rs.next();
                                String dataSize = rs.getString("data"); // Размер записей
                                String indexSize = rs.getString("index_size"); // Размер индексов
                                rs.close();

                                map.put(DBInfoParameter.DBFILE_SIZE, fullSize);
                                map.put(DBInfoParameter.DATA_SIZE, dataSize);
                                map.put(DBInfoParameter.INDEXES_SIZE, indexSize);
                            }

                            // Rows from the DBCC outputs are kept only where their name matches
                            // this user database, ignoring case.
                            final String userDbName = SQLServerConnectionProperties.getInstance().getUserDbName();
                            // Получаем размер лога транзакций
                            try {
                                returnedResultSet = stmnt2.execute();
                                if (returnedResultSet) {
                                    ResultSet rs = stmnt2.getResultSet();
                                    while (rs.next()) {
                                        String dbName = rs.getString("Database Name");
                                        if (dbName.equalsIgnoreCase(userDbName)) {
                                            // The second column is read by position and given an "
                                            // MB" suffix.
                                            map.put(DBInfoParameter.LOG_SIZE, rs.getString(2) + " MB");  // Размер лога транзакций
                                        }
                                    }
                                }
                            } catch (Exception queryFailure) {
                                LOG.info("Failed to retrieve database log size", queryFailure);
                                map.put(DBInfoParameter.LOG_SIZE, LocalizationUtil.getMessage(RestoServerErrors.Permission_denied));
                            }

                            returnedResultSet = stmnt3.execute();

                            if (returnedResultSet) {
                                ResultSet rs = stmnt3.getResultSet();
                                while (rs.next()) {
                                    String dbName = rs.getString("Name");
                                    if (dbName.equalsIgnoreCase(userDbName)) {
                                        map.put(DBInfoParameter.DB_FILE_NAME, rs.getString("FileName")); // Путь к файлу БД
                                        // The first three characters of the file path are taken as
                                        // the drive root. Free bytes divided by 1024 twice give
                                        // whole megabytes, so 5368709120 bytes becomes 5120 MB,
                                        // with any remainder truncated.
                                        Long freeSpace = new File(rs.getString("FileName").substring(0, 3)).getFreeSpace() / 1024L / 1024L; // свободное место на диске, где находится БД
                                        map.put(DBInfoParameter.DB_DISC_FREE_SPACE, freeSpace.toString() + " MB"); // Свободное место на диске, где находится БД
                                    }
                                }
                                rs.close();

                            }
                            // Runs sp_spaceused for each table on the same connection and stores
                            // the integer in the second column of the first row. A missing row
                            // leaves the entry out.
                            Stream.of(
                                Pair.create("AccountingTransaction", DBInfoParameter.TRANSACTION_COUNT), // Количество транзакций
                                Pair.create("UserActionEvent", DBInfoParameter.EVENTS_COUNT)) // Количество событий
                                .forEach(pair -> new QueryBuilder(String.format("EXEC SP_SPACEUSED '%s'", pair.getFirst())).executeQuery(connection, resultSet -> {
                                    if (resultSet.next()) {
                                        map.put(pair.getSecond(), String.valueOf(resultSet.getInt(2)));
                                    }
                                }));

                            // Free space is measured on the drive that holds the configured backup
                            // path, in whole megabytes as above.
                            final String backupPath = RestoServiceLocator.get(RestoProperties.class).getDbBackupPath();
                            map.put(DBInfoParameter.BACKUP_PATH, backupPath);
                            long freeSpaceBackup = new File(backupPath).getFreeSpace() / 1024L / 1024L; // свободное место на диске, где находится бекап
                            map.put(DBInfoParameter.BACKUP_DISC_FREE_SPACE, freeSpaceBackup + " MB"); //Свободное место на диске, где находится бекап
                        }
                    }
                }
            }
        } catch (Throwable failure) {
            LOG.warn.format(failure, "ERROR");
        }

        return map;
    }

    @Op
    @NotTransacted
    public static Map<String, DBBackupInfo> getBackupsList() {
        if (!isSqlServer()) {
            return Collections.emptyMap();
        }

        // Lists backups of every BackupMode.
        return DbBackupCreator.getBackupsList(Arrays.asList(BackupMode.values()));
    }

    /**
     * Passes a 10000 wait limit to DbMaintenanceTasks. An interrupt or a timeout becomes a
     * RestoException. The timeout message names the task type currently running, which is why the
     * server counts as busy.
     */
    private static void runDbMaintenanceTask(@NotNull Runnable task) {
        try {
            DbMaintenanceTasks.tryRunDbMaintenanceTask(10000L, task);
        } catch (InterruptedException e) {
            throw RestoException.wrap(e).format("Task %s was interrupted", task);
        } catch (TimeoutException e) {
            throw RestoException.wrap(e).format("Failed to execute task %s. The server is busy: %s task is executing", task, DbMaintenanceTasks.getTaskType());
        }
    }

    private static boolean isSqlServer() {
        // The vendor is read from the properties on every call, so a changed setting takes effect
        // on the next operation.
        return RestoServiceLocator.get(RestoProperties.class).getDbVendor() == DbVendor.MSSQL;
    }
}
