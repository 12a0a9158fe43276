package resto.db.maintenance;

/**
 * Файл базы данных MS SQL; значение - тип файла в sys.database_files.
 */
public enum DBFileType {
    /**
     * Data file (ROWS).
     */
    DB(0);

    /**
     * Compared with sys.database_files.type, so it must equal the SQL Server code.
     */
    private final int type;

    DBFileType(int type) {
        this.type = type;
    }

    /**
     * The value of sys.database_files.type for files of this kind.
     */
    public int getType() {
        return type;
    }
}
