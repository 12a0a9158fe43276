/*
 * Works with backup files in the folder given by RestoProperties.getDbBackupPath. createFullBackup
 * has SQL Server write a full backup to a new timestamped file, removeBackupInternal deletes one
 * file by its bare name, and getBackupsList collects the .bak files whose names start with a mode
 * prefix. The prefix that createFullBackup puts first in the name is what getBackupsList later
 * uses to tell automatic copies from manual ones.
 */
package resto.db.maintenance;

import java.io.File;
import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.mssql.SQLServerConnectionProperties;
import resto.db.mssql.SqlBackupHelper;
import resto.utils.log4j.RestoLogger;

/**
 * Файлы резервных копий базы в папке резервных копий: создание, список, удаление.
 */
public class DbBackupCreator {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private static final String BACKUP_FILE_EXTENSION = ".bak";

    private DbBackupCreator() {
    }

    @NotNull
    private static File getBackupFolder() {
        // The folder path is read again on every call rather than kept in a field.
        return new File(RestoServiceLocator.get(RestoProperties.class).getDbBackupPath());
    }

    /** Создаёт полную копию базы; имя файла: префикс вида копии, имя базы и время. */
    @NotNull
    public static File createFullBackup(@NotNull BackupMode mode) throws Exception {
        SQLServerConnectionProperties connectionProperties = SQLServerConnectionProperties.getInstance();
        String dbName = connectionProperties.getUserDbName();
        // %<t reuses the single Date argument, so every time field comes from one instant. Mode
        // AUTO and database Resto give auto_Resto_yyyyMMdd_HHmmss.bak.
        File file = new File(getBackupFolder(), String.format("%s%s_%tY%<tm%<td_%<tH%<tM%<tS%s",
                mode.getFilePrefix(), dbName, new Date(), BACKUP_FILE_EXTENSION));
        // The connection is closed whether the backup succeeds or throws. A failure propagates to
        // the caller and the success line is not logged.
        try (Connection connection = connectionProperties.createUserConnection()) {
            SqlBackupHelper.backupDatabase(connection, dbName, file.getAbsolutePath());
        }
        LOG.info.format("Database %s was backed up to %s", dbName, file);
        return file;
    }

    /** Удаляет файл копии по имени; путь в имени не допускается. */
    public static void removeBackupInternal(@NotNull String fileName) {
        // Names that contain a forward or back slash, or that equal "..", are rejected, so only a
        // direct entry of the backup folder is addressed.
        if (fileName.contains("/") || fileName.contains("\\") || fileName.equals("..")) {
            throw RestoException.format("Invalid backup file name: %s", fileName);
        }
        File file = new File(getBackupFolder(), fileName);
        // A directory with that name is reported as not found, the same as a missing file.
        if (!file.isFile()) {
            throw RestoException.format("Backup file not found: %s", fileName);
        }
        if (!file.delete()) {
            throw RestoException.format("Failed to delete backup file: %s", file);
        }
        LOG.info.format("Backup file %s was removed", file);
    }

    /** Копии заданных видов в папке резервных копий по именам файлов. */
    @NotNull
    public static Map<String, DBBackupInfo> getBackupsList(@NotNull Collection<BackupMode> modes) {
        // The TreeMap keeps entries sorted by file name. Because of the timestamp format, copies
        // of one mode and database therefore come out in time order.
        Map<String, DBBackupInfo> result = new TreeMap<>();
        // listFiles returns null when the folder is missing or cannot be read, and an empty map is
        // returned then.
        File[] files = getBackupFolder().listFiles();
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (!file.isFile() || !file.getName().endsWith(BACKUP_FILE_EXTENSION)) {
                continue;
            }
            // The first mode whose prefix matches wins. Files that match none of the given modes
            // are skipped.
            for (BackupMode mode : modes) {
                if (file.getName().startsWith(mode.getFilePrefix())) {
                    result.put(file.getName(), new DBBackupInfo(file.getName(), new Date(file.lastModified()), file.length(), mode));
                    break;
                }
            }
        }
        return result;
    }
}
