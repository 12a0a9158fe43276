package resto.db.splitters;

import java.time.LocalDate;

import org.jetbrains.annotations.NotNull;

/**
 * Приём обработки временных пакетов сущностей и документов единой функцией - см. QuerySplitter
 */
@FunctionalInterface
public interface PeriodBatchProcessor {
    /**
     * Обработка отдельного пакета, границы которого определены периодом
     */
    void processBatch(@NotNull LocalDate batchStartDate, @NotNull LocalDate batchEndDate);
}
