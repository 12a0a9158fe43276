package resto.db.upgrade;

/**
 * Класс-перечисление видов индексов таблицы для дальнейшего разделения модели поведения по процедуре балансировки индексов
 * регулярный (не кластеризованный), кластеризованный и HEAP - без индекса или первичного ключа
 */
public enum IndexType {
    REGULAR,
    CLUSTERED,
    HEAP,
    /**
     * A heap on partitioned PostgreSQL 10; it counts as a heap in isHeap as well.
     */
    HEAP_PP10;

    public boolean isRegular() {
        return this == REGULAR;
    }

    public boolean isClustered() {
        return this == CLUSTERED;
    }

    public boolean isHeap() {
        return this == HEAP || this == HEAP_PP10;
    }

    public boolean isPartitionedPostgres10() {
        return this == HEAP_PP10;
    }
}
