package resto.db.upgrade;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Одна DDL-инструкция скрипта обновления базы вместе с таблицей и индексом, к которым она
 * относится (если известны).
 */
public final class DdlInfo {

    @Nullable
    private final String tableName;
    @Nullable
    private final String indexName;
    @NotNull
    private final String sql;

    /**
     * Instances come only from newCustom.
     */
    private DdlInfo(@Nullable String tableName, @Nullable String indexName, @NotNull String sql) {
        this.tableName = tableName;
        this.indexName = indexName;
        this.sql = sql;
    }

    /**
     * @param tableName table the statement changes, if known
     * @param indexName index the statement creates or drops, if any
     * @param sql       the statement
     */
    @NotNull
    public static DdlInfo newCustom(@Nullable String tableName, @Nullable String indexName, @NotNull String sql) {
        return new DdlInfo(tableName, indexName, sql);
    }

    @NotNull
    public String getSql() {
        return sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
