package resto.back.reports.olap.custom;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.InitializingBean;

import resto.RestoException;
import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.combo.SubReportFieldStrategy;
import resto.back.reports.olap.engine.impl.filter.FilterDateRangeCriteria;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Стратегия для извлечения значений для полей "входящего баланса"
 * Предназначена для расчета входящего баланса
 *
 *
 * Из подчиненного отчета исключаются группировки и фильтры по датам,
 * а фильтр по периоду заменяется интервалом до начала периода исходного отчета.
 */
public class BeforePeriodStartSubReportFieldStrategy<TResult extends Comparable<TResult>> extends SubReportFieldStrategy<TResult> implements InitializingBean {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Идентификатор фильтра, позволяющего определить период отчета
     * Берется по этому идентифкатору дата начала и фильтруются документы,
     * попавшие на интервал времени с начала эпохи до начала показываемого периода исходного отчета.
     */
    private @NotNull String periodFilterId = "";

    @Override
    public void afterPropertiesSet() throws Exception {
        super.afterPropertiesSet();
        if (StringUtils.isBlank(periodFilterId)) {
            throw RestoException.format("periodFilterId not set for %s", this);
        }
    }

    /**
     * Возвращает карту фильтров отчета для расчета бухгалтерского баланса.
     * Выполняется копирование всех фильтров исходного отчета, на место фильтра по периоду помешается другой фильтр.
     * Этот фильтр отбирает документы, дата которых попадает в диапазоне от начала эпохи до начала периода
     * в исходном отчете, тем самым получается возможно нарастить данные на дату начала исходного отчета.
     *
     * @param mainReportBuilder билдер исходного отчета
     * @return карта фильтров для получения бух. баланса
     */
    @Override
    protected Map<FieldFilterStrategy, FilterCriteria> getSubReportFilters(ReportBuilder mainReportBuilder) {
        FieldFilterStrategy periodFilterStrategy = getSubReportConfig(mainReportBuilder)
                .getStrategiesMap(FieldFilterStrategy.class).get(getPeriodFilterId());

        Date mainDateFrom = getMainDateFrom(mainReportBuilder.getFilters());
        // Keeps the upper bound no earlier than MIN_DATE, so the range below never ends before it
        // starts.
        Date subDateTo = Ordering.natural().max(mainDateFrom, DateUtils.MIN_DATE);
        // From MIN_DATE inclusive up to the main report's start exclusive; for a report starting
        // on the 10th, documents up to the end of the 9th are counted.
        FilterDateRangeCriteria periodFilterCriteria = new FilterDateRangeCriteria(DateUtils.MIN_DATE, true
                , subDateTo, false);

        Map<FieldFilterStrategy, FilterCriteria> subFilterMap = new LinkedHashMap<>(mainReportBuilder.getFilters());
        // Drops date filters first so that, if the period filter was among them, the put below
        // re-adds it with the new range.
        removeDatePeriodFilterGrouping(subFilterMap.keySet());
        // Done after removal, otherwise the new period filter, being a date field, would be
        // removed too.
        subFilterMap.put(periodFilterStrategy, periodFilterCriteria);

        return subFilterMap;
    }


    /**
     * Возвращает начальную дату подчиненного отчета
     * Фильтр по периоду должен быть задан диапазоном дат (FilterDateRangeCriteria).
     * Если дата не указана, возвращается {@link DateUtils#MIN_DATE}
     *
     * @param filterMap фильтры основного отчета
     */
    protected @NotNull Date getMainDateFrom(final Map<FieldFilterStrategy, FilterCriteria> filterMap) {
        for (Map.Entry<FieldFilterStrategy, FilterCriteria> filterEntry : filterMap.entrySet()) {
            // Only the first matching entry is used; a period filter without a from-date or of
            // another criteria type fails rather than yielding a wrong balance.
            if (periodFilterId.equals(filterEntry.getKey().getCanonicalId())) {
                FilterCriteria filterCriteria = filterEntry.getValue();

                if (filterCriteria instanceof FilterDateRangeCriteria) {
                    final FilterDateRangeCriteria dateRangeCriteria = (FilterDateRangeCriteria) filterCriteria;
                    return Objects.requireNonNull(dateRangeCriteria.getFrom(),
                            String.format("FieldFilterStrategy '%s': dateFrom is null", periodFilterId));
                } else {
                    throw RestoException.format("FieldFilterStrategy '%s': FilterDateRangeCriteria required but %s found",
                            periodFilterId, filterEntry.getValue());
                }


            }
        }
        // No period filter means the balance covers nothing before the report, so the sub-report
        // range is empty.
        return DateUtils.MIN_DATE;
    }

    @Override
    protected List<FieldGroupStrategy> getSubReportGroupByRowsStrategies(ReportBuilder mainReportBuilder) {
        // Copied because the inherited list is filtered in place below.
        List<FieldGroupStrategy> subReportGroupByRowsStrategies = new ArrayList<>(
                super.getSubReportGroupByRowsStrategies(mainReportBuilder));
        return removeDatePeriodFilterGrouping(subReportGroupByRowsStrategies);
    }

    @Override
    protected List<FieldGroupStrategy> getSubReportGroupByColsStrategies(ReportBuilder mainReportBuilder) {
        List<FieldGroupStrategy> subReportGroupByColStrategies = new ArrayList<>(
                super.getSubReportGroupByColsStrategies(mainReportBuilder));
        return removeDatePeriodFilterGrouping(subReportGroupByColStrategies);
    }


    /**
     * Удаляет все стратегии полей, относящиеся к периоду времени
     * Удаляются стратегии с типами колонок даты/времени, а также строковые и целочисленные стратегии,
     * идентификатор которых начинается с "DateTime".
     *
     * @param strategies стратегии отчета
     * @return те же самые стратегии, но с удаленными стратегиями полей
     */
    protected <TFieldStrategy extends FieldStrategy, TCollection extends Iterable<TFieldStrategy>> TCollection removeDatePeriodFilterGrouping(
            TCollection strategies) {
        // Removes through the iterator, so the collection is modified in place and must support
        // removal.
        Iterator<TFieldStrategy> iterator = strategies.iterator();
        while (iterator.hasNext()) {
            TFieldStrategy strategy = iterator.next();
            switch (strategy.getColumnType()) {
                case ENUM:
                case ID:
                case ID_STRING:
                case MONEY:
                case AMOUNT:
                case PERCENT:
                case OBJECT:
                case DURATION_IN_SECONDS:
                    break;
                case STRING:
                case INTEGER:
                    // Text and integer fields derived from date-time parts are recognised only by
                    // this id prefix.
                    if (strategy.getCanonicalId().startsWith("DateTime")) {
                        iterator.remove();
                    }
                    break;
                case DATETIME:
                case DATE:
                case DATE_WITH_DAY:
                case MONTH:
                case YEAR:
                    iterator.remove();
                    break;
                // A newly added column type must be placed in one of the groups above or every
                // balance report using it will fail.
                default:
                    throw RestoException.format("ColumnType not supported: %s of %s", strategy.getColumnType(), strategy.getCanonicalId());

            }
        }
        return strategies;
    }

    @Override
    protected boolean hasAllOptimizableStrategies(ReportBuilder mainReportBuilder) {
        Collection<FieldStrategy> subReportAggregationStrategies = mainReportBuilder.getFieldAggregationStrategies()
                .stream()
                .filter(strategy -> strategy instanceof SubReportFieldStrategy)
                .map(strategy -> {
                    SubReportFieldStrategy<?> subReportFieldStrategy = (SubReportFieldStrategy<?>) strategy;
                    return getSubReportTargetAggregationStrategy(subReportFieldStrategy, mainReportBuilder);
                }).collect(Collectors.toList());
        // The period filter is excluded because it is the one being replaced by this strategy.
        Collection<FieldStrategy> subReportFilterStrategies = getSubReportFilters(mainReportBuilder).keySet().stream()
                .filter(strategy -> !strategy.getCanonicalId().equals(getPeriodFilterId()))
                .collect(Collectors.toList());

        Collection<FieldStrategy> subReportStrategies = Lists.newArrayList(Iterables.concat(
                getSubReportGroupByRowsStrategies(mainReportBuilder),
                getSubReportGroupByColsStrategies(mainReportBuilder),
                subReportAggregationStrategies,
                subReportFilterStrategies
        ));

        Collection<String> notOptimizableStrategyIds = subReportStrategies.stream()
                .filter(strategy -> !strategy.isStartBalanceOptimizable())
                .map(FieldStrategy::getCanonicalId)
                .collect(Collectors.toList());

        // Optimization is allowed only when every grouping, aggregated sub-report field and
        // remaining filter supports it.
        boolean canBeOptimized = notOptimizableStrategyIds.isEmpty();

        if (LOG.isDebugEnabled()) {
            String notOptimizedMessage = " Not optimizable fields: " + notOptimizableStrategyIds;
            LOG.debug("Can transaction report be optimized? " + canBeOptimized + "." + (canBeOptimized ? "" : notOptimizedMessage));
        }
        return canBeOptimized;
    }

    public @NotNull
    String getPeriodFilterId() {
        return periodFilterId;
    }

    public void setPeriodFilterId(@NotNull String periodFilterId) {
        this.periodFilterId = periodFilterId;
    }
}
