/*
 * Describes one backup file by its name, date, size in bytes and the mode it was made with.
 * DbBackupCreator.getBackupsList builds one of these for each matching file in the backup folder.
 */
package resto.db.maintenance;

import java.util.Date;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.utils.DateUtils;

/**
 * Файл резервной копии базы данных.
 */
@DataClass
public class DBBackupInfo {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String fileName;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date date;

    /** Размер файла, байт. */
    private long size;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BackupMode mode;

    /**
     * This no-argument constructor is for the data-class machinery. It leaves the not-null fields
     * null until they are filled in.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected DBBackupInfo() {
        fileName = null;
        date = null;
        mode = null;
    }

    public DBBackupInfo(@org.jetbrains.annotations.NotNull String fileName, @org.jetbrains.annotations.NotNull Date date,
                        long size, @org.jetbrains.annotations.NotNull BackupMode mode) {
        this.fileName = fileName;
        this.date = DateUtils.copyDate(date);
        this.size = size;
        this.mode = mode;
    }
}
