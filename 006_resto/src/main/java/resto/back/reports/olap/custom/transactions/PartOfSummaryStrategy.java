package resto.back.reports.olap.custom.transactions;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.FieldStrategy;
import resto.back.reports.olap.engine.OlapReportData;
import resto.back.reports.olap.engine.OlapReportGroupKey;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.combo.ComboFieldAggregatedFunctionStrategy;
import resto.utils.ColumnType;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Вычисляет долю значения за период для конкретной строки/столбца в общих сумах (за период)
 * для других стврок/столбцов по строке/столбцу (включая "Итого").
 * Для этого использует Summary, т.е. отчет ДОЛЖЕН иметь хотя бы один уровень группировки
 * по ROWS/COLUMNS, объединяющий все имеющиеся строчки/стобцы под один уровень,
 * с UseAll-фильтрации.
 */
public class PartOfSummaryStrategy extends
        ComboFieldAggregatedFunctionStrategy<Object, BigDecimal, BigDecimal> {

    /**
     * Логгер.
     */
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Поддерживаемые типы стратегий-донора.
     */
    private static final Set<ColumnType> SUPPORTED_SOURCE_COLUMN_TYPES =
            EnumSet.of(ColumnType.AMOUNT, ColumnType.MONEY, ColumnType.INTEGER);

    /**
     * Источник сумм для расчета для конкретной строки/столбца
     */
    private static final String SOURCE_STRATEGY_KEY = "sourceStrategy";

    private boolean transpanMode = false;

    /**
     * Конструктор.
     */
    public PartOfSummaryStrategy() {
        super(null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
        super.contextPrepare(reportBuilder);
        reportBuilder.setContextAttribute(this, SOURCE_STRATEGY_KEY, findSourceStrategy(reportBuilder));
    }

    /**
     * Находит Strategy-источник данных для расчета доли в общей сумме (по периоду).
     *
     * @param reportBuilder - builder, который отработал основную часть отчета
     * @return strategy
     */
    @Nullable
    private FieldAggregationStrategy findSourceStrategy(ReportBuilder reportBuilder) {

        // Если стратегии-источники указаны явно (и их единственное количество),
        // то нужно использовать именно их.
        final Collection<FieldStrategy> sourceStrategies = getSourceStrategies();
        if (sourceStrategies != null && !sourceStrategies.isEmpty()) {
            // getOnlyElement throws if more than one source strategy is configured.
            return (FieldAggregationStrategy) Iterables.getOnlyElement(sourceStrategies);
        }

        // Иначе надо искать сами. Т.к. в список Select'а стратегии попадают
        // в порядке следования в гриде отчета, то проитерируем результирующий
        // список "вверх" от default-стратегии

        final int myIndex = reportBuilder
                .getResultReport()
                .getAggregationFields()
                .indexOf(getCanonicalId());

        // An index of 0 (first column) or -1 (not found) skips the search and leaves no source
        // strategy.
        if (myIndex > 0) {
            final ListIterator<String> preprevStrategiesIterator = reportBuilder
                    .getResultReport()
                    .getAggregationFields()
                    .listIterator(myIndex);

            while (preprevStrategiesIterator.hasPrevious()) {
                final String strategyId = preprevStrategiesIterator.previous();
                final FieldAggregationStrategy s = reportBuilder
                        .getFieldAggregationStrategies()
                        .stream()
                        .filter(x -> Objects.equals(x.getCanonicalId(), strategyId))
                        .findFirst()
                        .orElse(null);

                if (s != null) {
                    // Only the nearest preceding column of a numeric type counts; columns of other
                    // types are skipped.
                    if (SUPPORTED_SOURCE_COLUMN_TYPES.contains(s.getColumnType())) {
                        LOG.debug.format(
                                "Choosing source strategy for %s: %s from %s",
                                getCanonicalId(),
                                s.getCanonicalId(),
                                reportBuilder
                                    .getFieldAggregationStrategies()
                                    .stream()
                                    .map(FieldAggregationStrategy::getCanonicalId)
                                    .collect(Collectors.joining(", "))
                        );

                        return s;
                    }
                }
            }

        }

        // Не нашли
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void preprocess(ReportBuilder reportBuilder,
                           Collection<Map<FieldStrategy, Comparable>> primaryData) {
        // NOP
    }

    /**
     * Выставляем значения.
     */
    @Override
    public void postprocess(ReportBuilder reportBuilder, OlapReportData processingData) {

        final FieldAggregationStrategy sourceStrategy =
                (FieldAggregationStrategy)reportBuilder.getContextAttribute(this, SOURCE_STRATEGY_KEY);

        //
        // 1) Для всех групп (со всеми уровнями группировок) вычисляем
        // долю по стратегии нашего донора sourceStrategy.
        //
        for (OlapReportGroupKey groupKey : processingData.groupKeySet()) {

            final Multimap<FieldAggregationStrategy, Comparable> data = processingData.getData(groupKey);

            // The group's single value for this strategy is replaced, never appended to.
            data.replaceValues(
                    this,
                    Collections.singleton(calculateValue(reportBuilder, processingData, sourceStrategy, groupKey))
            );
        }

        //
        // 2) Нужно так же учесть summary (когда строится отчет с суммириваниями)
        //
        if (reportBuilder.isBuildSummary()) {
            for (OlapReportGroupKey summaryKey : processingData.summaryKeySet()) {

                final Multimap<FieldAggregationStrategy, Comparable> data = processingData
                        .getSummary(summaryKey);

                data.replaceValues(
                        this,
                        Collections.singleton(calculateValue(reportBuilder, processingData, sourceStrategy, summaryKey))
                );
            }
        }
    }

    /**
     * Вычисляет
     *
     * @return вычисленное значение strategy.
     */
    @Nullable
    private BigDecimal calculateValue(
            @NotNull ReportBuilder reportBuilder,
            @NotNull OlapReportData processingData,
            FieldAggregationStrategy sourceStrategy,
            @NotNull OlapReportGroupKey groupKey
    ) {
        // Если нет ни одной группировки, то этот столбец не возмет участия
        // в расчетах, т.к. пока не придумано бизнес-логики расчета "доли"
        // для столбца(полностью отфпильтрованного)
        BigDecimal value;

        // An empty key is the grand total, which is always 1, or 100%.
        if (!groupKey.getKeyItems().isEmpty()) {
            final Collection<Comparable> sourceSummary = processingData
                .getSummary(processingData.newKey(groupKey.getKeyItems()))
                .get(sourceStrategy);

            BigDecimal cellValue = sourceSummary.isEmpty() ? null
                : getSummaryValue(sourceSummary);

            if (null != cellValue) {
                // transpanMode chooses whether the share is taken along columns or along rows.
                final List<FieldGroupStrategy> strategies =
                        transpanMode ?
                            reportBuilder.getFieldGroupByColsStrategies() :
                            reportBuilder.getFieldGroupByRowsStrategies();

                // Идем в обратном порядке. Мы должны найти "последний" столбец, по которолу
                // батся суммы стобца и на него свходит значения.
                for (FieldGroupStrategy groupStrategy : Lists.reverse(strategies)) {
                    if (groupKey.getKeyItems().containsKey(groupStrategy)) {

                        // "вырезаем" последнюю группировку
                        final Map<FieldGroupStrategy, Comparable> summaryGroupKey = new HashMap<>(groupKey.getKeyItems());
                        summaryGroupKey.remove(groupStrategy);

                        final Collection<Comparable> summaryValues = processingData
                                .getSummary(processingData.newKey(summaryGroupKey))
                                .get(sourceStrategy);

                        // The summary must hold exactly one value; getOnlyElement throws on an
                        // empty or multi-valued collection.
                        BigDecimal summary = getSummaryValue(summaryValues);

                        value = DecimalUtils.isNullOrZero(summary) ?
                                null : cellValue.divide(summary, 4, RoundingMode.HALF_UP);

                        return value;
                    }
                }

                // Не нашли
                return null;

            } else {
                // Если нет данных для ячейки - не трогаем ее уровень группировки
                return null;
            }
        } else {
            // Вся сумма всегда 100% от суммы
            return BigDecimal.ONE;
        }
    }

    /**
     * Извлекает единственное значение из контейнера.
     *
     * @param summaryValues - контейнер с значением, которое содержит сумму
     *
     * @return сумма
     */
    @Nullable
    private static BigDecimal getSummaryValue(Collection<Comparable> summaryValues) {
        return DecimalUtils.numberToBigDecimal((Number)Iterables.getOnlyElement(summaryValues));
    }

    public boolean isTranspanMode() {
        return transpanMode;
    }

    public void setTranspanMode(boolean transpanMode) {
        this.transpanMode = transpanMode;
    }
}
