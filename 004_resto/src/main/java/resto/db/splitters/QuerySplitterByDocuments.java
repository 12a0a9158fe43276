package resto.db.splitters;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.upgrade.UpgradeScript;

/**
 * Splits the rows of a table of document items into batches of documents: each batch holds the
 * ids of up to docsInBatch documents that have rows in the table, in id order.
 */
public class QuerySplitterByDocuments implements QuerySplitter<DocumentBatchProcessor> {

    private static final int DEFAULT_DOCS_IN_BATCH = 100;

    @NotNull
    private final String table;
    @NotNull
    private final String documentColumn;
    @NotNull
    private final UpgradeScript script;
    private int docsInBatch = DEFAULT_DOCS_IN_BATCH;

    /**
     * @param script the upgrade script the batches are processed for; progress goes to its log
     */
    public QuerySplitterByDocuments(@NotNull String table, @NotNull String documentColumn, @NotNull UpgradeScript script) {
        this.table = table;
        this.documentColumn = documentColumn;
        this.script = script;
    }

    /**
     * Lists.partition rejects a size below 1, so zero or a negative value makes splitAndProcess
     * throw.
     */
    public QuerySplitterByDocuments docsInBatch(int docsInBatch) {
        this.docsInBatch = docsInBatch;
        return this;
    }

    @Override
    public void splitAndProcess(@NotNull Connection connection, @NotNull DocumentBatchProcessor processor) {
        List<Guid> documents = new ArrayList<>();
        // All document ids are read before the first batch runs. Batches therefore follow a fixed
        // list, even when the processor changes the table.
        new QueryBuilder("SELECT DISTINCT " + documentColumn + " FROM " + table
                + " WHERE " + documentColumn + " IS NOT NULL ORDER BY " + documentColumn)
                .executeQuery(connection, resultSet -> {
                    while (resultSet.next()) {
                        documents.add(DBUtil.getGuid(resultSet, 1, connection));
                    }
                });
        int processed = 0;
        // The batches are consecutive runs of the sorted ids, and only the last one can be
        // shorter. For example, 250 documents at 100 per batch give 100, 100 and 50. An empty
        // table gives no batches, and the info line reports 0.
        for (List<Guid> batch : Lists.partition(documents, docsInBatch)) {
            processor.processBatch(batch);
            processed += batch.size();
            script.log().debug.format("%s: %d of %d documents processed", table, processed, documents.size());
        }
        script.log().info.format("%s: %d documents processed", table, documents.size());
    }
}
