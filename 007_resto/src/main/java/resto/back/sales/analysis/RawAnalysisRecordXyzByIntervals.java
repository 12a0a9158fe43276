/*
 * Keeps, next to the base record's data, the values of each factor grouped into XYZ intervals that
 * the caller supplies. addValue passes every value to the base class, then files a non-null value
 * under the first interval that contains its date. aggregateFactor reduces each interval's list
 * with aggregate and adds the results to the base result. traceIntervals logs both layers, and
 * only when trace logging is on.
 */
package resto.back.sales.analysis;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.db.Guid;
import resto.index.IntervalCriteria;

/**
 * Хранилище "сырой" аналитики с интервалами
 */
class RawAnalysisRecordXyzByIntervals extends RawAnalysisRecordAbc {

    /**
     * Список интервалов для анализа XYZ
     */
    @NotNull
    private Collection<IntervalCriteria<LocalDate>> xyzIntervals;

    /**
     * Значения каждого фактора по интервалам для XYZ
     */
    @NotNull
    private final Map<AnalysisFactorType, Map<IntervalCriteria<LocalDate>, List<BigDecimal>>> xyzIntervalValuesByFactors;

    /**
     * Конструктор
     *
     * @param mainInterval     интервал
     * @param productId        код товара
     * @param factors          используемые для анализа критерии
     * @param xyzIntervals     интервалы периода, по которым ведется анализ XYZ
     */
    public RawAnalysisRecordXyzByIntervals(
            @NotNull IntervalCriteria<LocalDate> mainInterval,
            @NotNull Guid productId,
            @NotNull Collection<AnalysisFactorType> factors,
            @NotNull Collection<IntervalCriteria<LocalDate>> xyzIntervals) {
        super(mainInterval, productId, factors);
        // The collection is kept as given, and its iteration order decides which interval receives
        // a value when intervals overlap.
        this.xyzIntervals = xyzIntervals;

        // Builds one empty interval map for each factor given here; a factor outside this
        // collection finds no map in addValue or aggregateFactor.
        xyzIntervalValuesByFactors = factors.stream().collect(Collectors.toMap(f -> f, f -> Maps.newHashMap()));
    }

    @Override
    public void addValue(
            @NotNull AnalysisFactorType factor,
            @NotNull LocalDate date,
            @Nullable BigDecimal value) {
        super.addValue(factor, date, value);

        if (value == null)
            return;

        // Only the first interval containing the date receives the value; a date that falls in no
        // interval is recorded only by the base class.
        for (IntervalCriteria<LocalDate> interval : xyzIntervals) {
            if (contains(interval, date)) {
                // Lists are created on first use, so an interval with no values is absent from the
                // map and adds nothing in aggregateFactor.
                xyzIntervalValuesByFactors.get(factor).computeIfAbsent(interval, i -> Lists.newArrayList()).add(value);
                traceValue("XYZ", date, factor, interval, value);
                break;
            }
        }
    }

    @Override
    public void traceIntervals() {
        if (!LOG.isTraceEnabled())
            return;

        super.traceIntervals();
        for (Map.Entry<AnalysisFactorType, Map<IntervalCriteria<LocalDate>, List<BigDecimal>>> pair : xyzIntervalValuesByFactors.entrySet()) {
            AnalysisFactorType factor = pair.getKey();
            for (Map.Entry<IntervalCriteria<LocalDate>, List<BigDecimal>> pair2 : pair.getValue().entrySet()) {
                IntervalCriteria<LocalDate> interval = pair2.getKey();
                List<BigDecimal> intervalValues = pair2.getValue();

                traceInterval("XYZ", factor, interval, intervalValues);
            }
        }
    }

    @NotNull
    @Override
    protected Map<IntervalCriteria<LocalDate>, BigDecimal> aggregateFactor(@NotNull AnalysisFactorType factor) {
        Map<IntervalCriteria<LocalDate>, BigDecimal> result = super.aggregateFactor(factor);
        // Each interval's list collapses to one number through aggregate; for example, values 3
        // and 5 on two days of one interval arrive as [3, 5] and give one entry keyed by that
        // interval, replacing any equal key from the base result.
        for (Map.Entry<IntervalCriteria<LocalDate>, List<BigDecimal>> pair : xyzIntervalValuesByFactors.get(factor).entrySet())
            result.put(pair.getKey(), aggregate(factor, pair.getValue()));
        return result;
    }
}
