package resto.back.reports.olap.engine;

import com.google.common.base.Function;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;

/**
 * Основной интерфейс для стратегий полей отчёта ОЛАП.
 * Определяет необходимые для выполнения любой стратегии методы.
 *
 * @param <TProj> тип проекции
 * @param <TResult> результирующий тип
 */
public interface FieldStrategy<TProj, TResult extends Comparable> {

    /**
     * Maps a strategy to its canonical id, not to getId, so anything keyed by this function must
     * use canonical ids.
     */
    public static final Function<FieldStrategy, String> STRATEGY_ID_FUNCTION = new Function<FieldStrategy, String>() {
        @Override
        public String apply(FieldStrategy fieldStrategy) {
            // A null strategy gives a null id instead of throwing, so keys built this way may
            // include null.
            return fieldStrategy != null ? fieldStrategy.getCanonicalId() : null;
        }
    };

    /**
     * Возвращает идентификатор стратегии
     * @return строка-идентификатор
     */
    public String getId();

    /**
     * This is the value STRATEGY_ID_FUNCTION returns, so changing it changes every key built with
     * that function.
     */
    public String getCanonicalId();

    @Nullable
    public String getCalculableCaption();

    public Field getField();

    public ColumnType getColumnType();

    @Nullable
    public Class<TResult> getEnumClass();

    /**
     * Возвращает описание стратегии
     * @return описание стратегии
     */
    @Nullable
    public String getDescription();

    /**
     * Возвращает функцию, преобразующую значение объекта-проекции в требуемое значение результирующего типа.
     * @return функция
     */
    @Nullable
    public Function<TProj, TResult> getReadFunction();

    /**
     * Вызывается перед началом вычисления единиц отчёта в памяти. В данном методе стратегии рекомендуется
     * загрузить вспомогательные данные, необходимые для работы алгоритма.
     * <p>
     * Cуществует также аналогичный метод {@link #postprocess(ReportBuilder, OlapReportData)}.
     * @param reportBuilder построитель отчета, используемый данной стратегией
     */
    public void contextPrepare(ReportBuilder reportBuilder);

    /**
     * Возвращает проекцию стратегии для запроса к БД.
     * @param reportBuilder построитель отчета, используемый данной стратегией
     * @return возвращает проекцию, результаты которой приводятся к типу {@code TProj}, или null, если стратегия
     * не участвует в проекции.
     */
    @Nullable
    public TypedProjection<TProj> getProjection(ReportBuilder reportBuilder);

    /**
     * Обрабатывает строку результата выполнения запроса с включёнными данными проекции, чтобы получить результат
     * поля для данной записи.
     *
     * @param reportBuilder строитель отчета
     * @param queryResult строка результата, напрямую возвращённая запросом.
     * @return возвращает результат стратегии для поля для записи в данной строке.
     */
    @Nullable
    public TResult processCriteriaResult(ReportBuilder reportBuilder, CriteriaResult queryResult);

    /**
     * Осуществляет предварительную обработку единиц отчёта (строк).
     * @param reportBuilder построитель отчета, используемый данной стратегией
     * @param rows все полученные строки в том же виде, в каком они были получены методом  {@link #processCriteriaResult}.
     */
    public void preprocess(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> rows);

    /**
     * Осуществляет обработку единиц отчёта (строк), прошедших фильтрацию.
     * @param reportBuilder построитель отчета, используемый данной стратегией
     * @param rows строки, оставшиеся после фильтрации.
     */
    public void processFiltered(ReportBuilder reportBuilder, Collection<Map<FieldStrategy, Comparable>> rows);

    /**
     * Вызывается по окончании расчета отчёта; полученные результаты доступны в
     * отчётных данных {@link OlapReportData}.
     * <p>
     * Cуществует также аналогичный метод {@link #contextPrepare(ReportBuilder)}.
     * @param reportBuilder построитель отчета, используемый данной стратегией
     * @param reportData отчётные данные
     */
    public void postprocess(ReportBuilder reportBuilder, OlapReportData reportData);

    /**
     * Осуществляет очистку ресурсов, которые могли быть выделены данной стратегией.
     * @param reportBuilder построитель отчета, используемый данной стратегией
     */
    public void cleanup(ReportBuilder reportBuilder);

    /**
     * Возвращает режим видимости поля отчёта.
     * @return режим видимости поля
     */
    public @NotNull FieldVisibility getVisibility();

    /**
     * Возвращает набор тегов
     *
     * @return Set<Tag>
     */
    public Set<Tag> getTags();

    /**
     * Возвращает признак того, что данное поле может быть оптимизировано при расчете начального сальдо.
     *
     * @return признак оптимизируемости при расчете начального сальдо
     */
    default boolean isStartBalanceOptimizable() {
        // Off by default: a strategy takes part in start-balance optimization only if it overrides
        // this and returns true.
        return false;
    }
}
