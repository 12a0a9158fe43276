package resto.db.splitters;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;

/**
 * Приём обработки пакетов документов единой функцией
 */
@FunctionalInterface
public interface DocumentBatchProcessor {
    /**
     * Receives one batch of document ids; the list is never null, but its size is chosen by the
     * splitter.
     */
    void processBatch(@NotNull List<Guid> documents);
}
