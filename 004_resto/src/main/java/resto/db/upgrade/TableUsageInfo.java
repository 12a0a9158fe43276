package resto.db.upgrade;

import com.google.common.base.MoreObjects;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;

public class TableUsageInfo implements CyclicKey {
    /**
     * Граница неиспользуемого объёма в процентах от суммарного объёма таблицы (с поправкой на fillfactor),
     * выше которой таблица считается имеющей свободное место
     */
    private static final double HEAP_FREE_SIZE_THRESHOLD = 10;

    @NotNull
    private final String schemaName;
    @NotNull
    private final String tableName;
    /**
     * Определяет вид таблицы (true) - с индексом или первичным ключом, или (false) - HEAP, без индекса или PK,
     * для формирования команды упаковки
     */
    private final boolean clustered;

    private final int fillFactor;

    private final long rowCount;

    /**
     * Суммарный объём таблицы
     */
    private final long sizeTotalBytes;

    /**
     * Фактический объём данных в таблице
     */
    private final long sizeDataBytes;

    /**
     * Неиспользуемый объём таблицы
     */
    private final long sizeUnusedBytes;

    /**
     * Конструктор пустого экземпляра
     */
    @ConstructorWithoutArgs
    protected TableUsageInfo() {
        // The empty instance has zero sizes, so the raw unused percentage is 0 and hasFreeSpace
        // returns false.
        this.schemaName = "";
        this.tableName = "";
        this.clustered = false;
        this.fillFactor = 0;
        this.rowCount = 0;
        this.sizeTotalBytes = 0;
        this.sizeDataBytes = 0;
        this.sizeUnusedBytes = 0;
    }

    /**
     * Основной конструктор, заполнение полей полученными из SQL-запроса данными
     * @param clustered Определяет вид таблицы (true) - с индексом или первичным ключом, или (false) - HEAP,
     *                  без индекса или PK, для формирования команды упаковки
     */
    public TableUsageInfo(
            @NotNull String schemaName,
            @NotNull String tableName,
            boolean clustered,
            int fillFactor,
            long rowCount,
            long sizeTotalBytes,
            long sizeDataBytes,
            long sizeUnusedBytes) {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.clustered = clustered;
        this.fillFactor = fillFactor;
        this.rowCount = rowCount;
        this.sizeTotalBytes = sizeTotalBytes;
        this.sizeDataBytes = sizeDataBytes;
        this.sizeUnusedBytes = sizeUnusedBytes;
    }

    @Override
    public int getKeyHashCode() {
        // The key depends only on schema and table, so a given table is always assigned to the
        // same day of the cycle.
        return this.hashCode();
    }

    /**
     * Формирует SQL-команду упаковки таблицы: CLUSTER для таблицы с индексом, иначе VACUUM FULL ANALYZE
     * @return строка SQL-команды
     */
    @NotNull
    public String getSqlCommand() {
        // CLUSTER needs an index, so heaps without one get VACUUM FULL ANALYZE instead. Names are
        // inserted as given, without quoting.
        String s = clustered
                ? String.format("CLUSTER %s.%s", schemaName, tableName)
                : String.format("VACUUM FULL ANALYZE %s.%s", schemaName, tableName);
        assert s != null;
        return s;
    }

    public boolean hasFreeSpace() {
        // The threshold is strict: exactly 10% adjusted unused space does not count as free space.
        return getSizeUnusedPercentAdjusted() > HEAP_FREE_SIZE_THRESHOLD;
    }

    public double getSizeUnusedPercentAdjusted() {
        // Space left free on purpose by the fill factor is subtracted from the unused share. Fill
        // factors of 0 and 100 both mean full pages. Example: fill factor 90 and 25% raw unused
        // gives 15% adjusted; raw below 10% gives 0, never a negative value.
        double freeFactor = fillFactor == 0 || fillFactor == 100 ? 0 : 100 - fillFactor;
        double raw = getSizeUnusedPercentRaw();
        return raw < freeFactor ? 0 : raw - freeFactor;
    }

    public double getSizeUnusedPercentRaw() {
        // A total size of zero gives 0 instead of dividing by zero. Example: 300 unused bytes out
        // of 1200 gives 25.0.
        return sizeTotalBytes == 0 ? 0 : 100.0 * sizeUnusedBytes / sizeTotalBytes;
    }

    @NotNull
    public String getSchemaName() {
        String schemaName = this.schemaName;
        assert schemaName != null;
        return schemaName;
    }

    @NotNull
    public String getTableName() {
        String tableName = this.tableName;
        assert tableName != null;
        return tableName;
    }

    public int getFillFactor() {
        return fillFactor;
    }

    public long getRowCount() {
        return rowCount;
    }

    public long getSizeTotalBytes() {
        return sizeTotalBytes;
    }

    public long getSizeDataBytes() {
        return sizeDataBytes;
    }

    public long getSizeUnusedBytes() {
        return sizeUnusedBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TableUsageInfo that = (TableUsageInfo) o;
        // Two instances are equal when schema and table match, whatever their sizes; this keeps
        // measurements taken at different times equal to each other.
        return schemaName.equals(that.schemaName) && tableName.equals(that.tableName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(schemaName, tableName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("schemaName", schemaName)
                .add("tableName", tableName)
                .add("clustered", clustered)
                .add("fillFactor", fillFactor)
                .add("rowCount", rowCount)
                .add("sizeTotalBytes", sizeTotalBytes)
                .add("sizeDataBytes", sizeDataBytes)
                .add("sizeUnusedBytes", sizeUnusedBytes)
                .toString();
    }
}
