/*
 * Holds one partition of one index, giving its schema, table, index name, partition number,
 * partition count and fragmentation percentage, and turns it into a single ALTER INDEX statement.
 * Fragmentation picks REBUILD or REORGANIZE, and the partition count decides whether a PARTITION
 * clause is added. Identity comes from schema, table, index name and partition number, so a later
 * reading of the same partition is equal even if its fragmentation differs. The hash code doubles
 * as the cyclic key that CyclicKeyDayPredicate uses to spread indexes over days.
 */
package resto.db.upgrade;

import com.google.common.base.MoreObjects;

/**
 * Структура, собирающая данные об индексе и обеспечивающая макет для SQL-скрипта обработки отдельного индекса:
 * схема данных, наименование таблицы и индекса, номер и количество секций и процент фрагментации,
 * определяющий вид обработки: перестроение или реорганизация индекса
 */
public final class RebuildIndexInfo implements CyclicKey {
    /**
     * Граница фрагментации, выше которой индекс перестраивается, а не реорганизуется
     */
    private static final double FRAGMENTATION_REBUILD_THRESHOLD = 30;

    /**
     * Наименование таблицы
     */
    private final String tableName;

    /**
     * Наименование схемы данных
     */
    private final String schemaName;

    /**
     * Наименование индекса
     */
    private final String indexName;

    /**
     * Номер секции данного индекса
     */
    private final int partitionNumber;

    /**
     * Количество секций данного индекса
     */
    private final int partitionCount;

    /**
     * Процент фрагментации индекса
     */
    private final double fragmentation;

    /**
     * No argument is checked here, but equals and hashCode dereference all three names, so a null
     * name fails there rather than at construction.
     */
    RebuildIndexInfo(String tableName,
                     String schemaName,
                     String indexName,
                     int partitionNumber,
                     int partitionCount,
                     double fragmentation) {
        this.tableName = tableName;
        this.schemaName = schemaName;
        this.indexName = indexName;
        this.partitionNumber = partitionNumber;
        this.partitionCount = partitionCount;
        this.fragmentation = fragmentation;
    }

    /**
     * Partition count and fragmentation are not part of the hash, so a partition keeps its day
     * slot as fragmentation changes; CyclicKeyDayPredicate uses floorMod, so a negative hash such
     * as -7 with divider 7 still maps to 0.
     */
    @Override
    public int getKeyHashCode() {
        return this.hashCode();
    }

    public String getSQLScript() {
        // The threshold is strict: fragmentation 30.0 gives REORGANIZE and 30.5 gives REBUILD;
        // names are inserted as given, without quoting.
        StringBuilder command = new StringBuilder(
                String.format(
                        "ALTER INDEX %s ON %s.%s %s",
                        indexName,
                        schemaName,
                        tableName,
                        fragmentation > FRAGMENTATION_REBUILD_THRESHOLD ? "REBUILD" : "REORGANIZE"));
        // A single-partition index is altered as a whole; with partitionCount 4 and
        // partitionNumber 2 the script ends with "REBUILD PARTITION = 2" or "REORGANIZE PARTITION
        // = 2".
        if (partitionCount > 1)
            command.append(String.format(" PARTITION = %d", partitionNumber));
        return command.toString();
    }

    public String getTableName() {
        return tableName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getIndexName() {
        return indexName;
    }

    public int getPartitionNumber() {
        return partitionNumber;
    }

    public int getPartitionCount() {
        return partitionCount;
    }

    public double getFragmentation() {
        return fragmentation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RebuildIndexInfo that = (RebuildIndexInfo) o;
        // Partition count and fragmentation are left out on purpose, which keeps equals consistent
        // with hashCode.
        return partitionNumber == that.partitionNumber &&
                indexName.equals(that.indexName) &&
                tableName.equals(that.tableName) &&
                schemaName.equals(that.schemaName);
    }

    @Override
    public int hashCode() {
        // Combines exactly the fields compared in equals with multiplier 31; overflow simply wraps
        // around.
        int result = tableName.hashCode();
        result = 31 * result + schemaName.hashCode();
        result = 31 * result + indexName.hashCode();
        result = 31 * result + partitionNumber;
        return result;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tableName", tableName)
                .add("schemaName", schemaName)
                .add("indexName", indexName)
                .add("partitionNumber", partitionNumber)
                .add("partitionCount", partitionCount)
                .add("fragmentation", fragmentation)
                .toString();
    }
}
