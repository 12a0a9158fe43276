package resto.back.reports.olap.engine;

import com.google.common.base.Predicate;

import java.util.Map;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Стратегия фильтрации значения поля. Определяет добавление критериев запросов,
 * необходимых для обработки и фильтрации результирующих объектов в памяти, а также метод,
 * возвращающий множество значений поля, удовлетворяющих заданным критериям фильтрации.
 * <p>
 * Предоставляет методы, которые обозначают, нужно ли применять дополнительный запрос и/или фильтрацию
 * полученных данных в памяти.
 */
public interface FieldFilterStrategy<TProj, TResult extends Comparable<?>, TFilter extends FilterCriteria> extends FieldStrategy<TProj, TResult> {
    /**
     * Возвращает критерий запроса, если нужно дополнительно ограничить значения аттрибута, которые будут участвовать
     * в построении отчёта.
     * @param filterCriteria критерий фильтрации значения поля
     * @return критерий для запроса к БД или null
     */
    @Nullable
    Criterion createCriterion(TFilter filterCriteria);

    /**
     * Используется параллельно с {@link FieldFilterStrategy#createCriterion}, если нужно дополнительно отфильтровать
     * набор уже полученных строк.
     * @param reportBuilder построитель отчета, используемый данным фильтром
     * @param filterCriteria критерий фильтрации значения поля
     * @return возвращает предикат для фильтрации значений аттрибутов строки отчёта. Значением фильтруемого
     * предиката является мапа, ключом которой является стратегия-аттрибут, а значением - значение аттрибута.
     * Если фильтрация недоступна - возвращается null.
     */
    @Nullable
    Predicate<Map<FieldStrategy, Object>> createInMemoryFilter(@NotNull ReportBuilder reportBuilder, @NotNull TFilter filterCriteria);

    /**
     * Вычисление количества параметров критерия для каждого запроса к БД.
     * Используется для компоновки запроса к БД, чтобы избежать ошибки запроса с большим количеством параметров.
     *
     * @param reportBuilder построитель отчета, используемый данным фильтром
     * @param filterCriteria критерий фильтрации значения поля
     *
     * @return количество параметров запроса к БД
     */
    int getCriterionParametersCount(@NotNull ReportBuilder reportBuilder, @NotNull TFilter filterCriteria);

    /**
     * Определяет, нужно ли дополнительно обработать уже полученные строки программными методами
     * @return true, если нужно
     */
    boolean isInMemoryFilterRequired();

    /**
     * Определяет, нужно ли строить дополнительные запросы к БД
     * @return true, если нужно
     */
    boolean isQueryFilterRequired();

    /**
     * Возвращает объект, который играет роль провайдера множества значений аттрибута, которые удовлетворяют
     * критериям фильтрации, заданным пользователем.
     *
     * @see FilteringValuesProvider
     * @return возвращает провайдер множества значений аттрибута, удовлетворяющих критериям фильтрации, или null
     */
    @Nullable
    FilteringValuesProvider<TResult, TProj> getFilteringValuesProvider();

    /**
     * Инициализирует провайдер, возвращаемый {@link #getFilteringValuesProvider}.
     */
    void initFilteringValuesProvider();
}
