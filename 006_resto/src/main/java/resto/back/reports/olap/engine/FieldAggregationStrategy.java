package resto.back.reports.olap.engine;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Стратегия агрегации поля, определяющая методы по вычислению значений ячеек на этапе обработки данных.
 */
public interface FieldAggregationStrategy<TProj, TDBResult extends Comparable, TResult extends Comparable> extends FieldStrategy<TProj, TDBResult> {
    /**
     * Вычисляет конечное значение поля в данной ячейке по значениям строк, входящих в данную ячейку.
     * @param reportBuilder построитель отчета, используемый данным охватом
     * @param groupKey значения охватов, соответствующие текущей ячейке
     * @param values уже предварительно собранные данные по данному аттрибуту. Это значения, которые возвращает
     *               метод {@link FieldAggregationStrategy#processCriteriaResult}
     * @param isSummary признак итогового значения
     * @return вычисленное значение поля
     */
    @Nullable
    TResult collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                     @NotNull Collection<TDBResult> values, boolean isSummary);
}
