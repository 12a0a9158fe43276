/*
 * Keeps, next to the base record's data, each day's value of every factor, so XYZ analysis can see
 * day-level variation. addValue passes every value to the base class and stores the non-null ones
 * by date. aggregateFactor later merges those days into the base result as one-day intervals.
 * traceIntervals logs both layers, and only when trace logging is on.
 */
package resto.back.sales.analysis;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.db.Guid;
import resto.index.IntervalCriteria;

/**
 * Хранилище "сырой" аналитики по дням
 */
class RawAnalysisRecordXyzByDays extends RawAnalysisRecordAbc {

    /**
     * Значения каждого фактора по дням
     */
    @NotNull
    private final Map<AnalysisFactorType, Map<LocalDate, BigDecimal>> xyzDayValuesByFactors;

    /**
     * Конструктор
     *
     * @param mainInterval     интервал
     * @param productId        код товара
     * @param factors          используемые для анализа критерии
     */
    public RawAnalysisRecordXyzByDays(
            @NotNull IntervalCriteria<LocalDate> mainInterval,
            @NotNull Guid productId,
            @NotNull Collection<AnalysisFactorType> factors) {
        super(mainInterval, productId, factors);
        // Builds one empty day map for each factor given here; addValue and aggregateFactor look
        // up by factor, so a factor outside this collection finds no map.
        xyzDayValuesByFactors = factors.stream().collect(Collectors.toMap(f -> f, f -> Maps.newHashMap()));
    }

    @Override
    public void addValue(
            @NotNull AnalysisFactorType factor,
            @NotNull LocalDate date,
            @Nullable BigDecimal value) {
        super.addValue(factor, date, value);

        // A null value still reaches the base class but leaves no day entry; a second value for
        // the same day replaces the first.
        if (value != null) {
            xyzDayValuesByFactors.get(factor).put(date, value);
            traceValue("XYZ", date, factor, value);
        }
    }

    @Override
    public void traceIntervals() {
        if (!LOG.isTraceEnabled())
            return;

        super.traceIntervals();
        for (Map.Entry<AnalysisFactorType, Map<LocalDate, BigDecimal>> pair : xyzDayValuesByFactors.entrySet()) {
            AnalysisFactorType factor = pair.getKey();
            for (Map.Entry<LocalDate, BigDecimal> pair2 : pair.getValue().entrySet()) {
                LocalDate date = pair2.getKey();
                BigDecimal dateValue = pair2.getValue();

                traceInterval("XYZ", factor, date, dateValue);
            }
        }
    }

    @NotNull
    @Override
    protected Map<IntervalCriteria<LocalDate>, BigDecimal> aggregateFactor(@NotNull AnalysisFactorType factor) {
        Map<IntervalCriteria<LocalDate>, BigDecimal> result = super.aggregateFactor(factor);
        // Each stored day D becomes a key built from D and D plus one day, with the flags false
        // and true, and goes into the map the base class returned; an equal key already there is
        // overwritten.
        for (Map.Entry<LocalDate, BigDecimal> pair : xyzDayValuesByFactors.get(factor).entrySet())
            result.put(new IntervalCriteria<>(pair.getKey(), false, pair.getKey().plusDays(1), true), pair.getValue());
        return result;
    }
}
