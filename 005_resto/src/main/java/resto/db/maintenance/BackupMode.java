package resto.db.maintenance;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Как создана резервная копия; вид копии виден по началу имени её файла.
 */
@DataClass
public enum BackupMode {
    /**
     * Each prefix begins the file names of its mode; neither prefix begins the other, so a name
     * matches at most one mode.
     */
    AUTO("auto_"),
    MANUAL("manual_");

    @NotNull
    private final String filePrefix;

    BackupMode(@NotNull String filePrefix) {
        this.filePrefix = filePrefix;
    }

    @NotNull
    public String getFilePrefix() {
        return filePrefix;
    }
}
