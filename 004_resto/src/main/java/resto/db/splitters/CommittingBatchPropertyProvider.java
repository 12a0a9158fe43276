package resto.db.splitters;

import org.jetbrains.annotations.NotNull;

/**
 * Интерфейс для доступа к настройкам выполнения пакетной обработки. В частности, позволяет определить, нужно ли
 * выполнить фиксацию транзакции базы данных после каждого пакета.
 */
@FunctionalInterface
public interface CommittingBatchPropertyProvider {
    /**
     * Called with a property package name; true means the caller commits the transaction after
     * every batch rather than once at the end.
     */
    boolean shouldCommitEachBatch(@NotNull String propertyPackage);
}
