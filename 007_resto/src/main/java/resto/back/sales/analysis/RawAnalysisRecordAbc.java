/*
 * Collects one product's daily factor values that fall within a single main interval and reduces
 * them into a SalesAnalysisDto. The constructor prepares an empty list for each factor. addValue
 * fills those lists, dropping nulls and dates outside the interval. buildRecord then calls
 * aggregateFactor for each factor, and aggregateFactor applies aggregate to that factor's list.
 * aggregateFactor, aggregate and contains are protected, so a subclass can override
 * aggregateFactor to report intervals beyond the main one. Trace output is built only when the
 * shared logger has trace enabled.
 */
package resto.back.sales.analysis;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.db.Guid;
import resto.index.IntervalCriteria;
import resto.utils.log4j.RestoLogger;

/**
 * "Raw" ABC analysis data of a product: the values of each factor within the main interval,
 * aggregated over it (summed, or averaged for factors with average aggregation).
 */
class RawAnalysisRecordAbc {

    protected static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final IntervalCriteria<LocalDate> mainInterval;
    @NotNull
    private final Guid productId;
    /**
     * Also fixes which factors buildRecord aggregates, and in what order.
     */
    @NotNull
    private final Collection<AnalysisFactorType> factors;
    /** Values of each factor that fall within the main interval. */
    @NotNull
    private final Map<AnalysisFactorType, List<BigDecimal>> mainValuesByFactors;

    public RawAnalysisRecordAbc(@NotNull IntervalCriteria<LocalDate> mainInterval, @NotNull Guid productId,
                                @NotNull Collection<AnalysisFactorType> factors) {
        this.mainInterval = mainInterval;
        this.productId = productId;
        this.factors = factors;
        // One empty list per factor. toMap throws IllegalStateException if the collection holds
        // the same factor twice, and addValue needs a factor given here, since any other factor
        // has no list.
        this.mainValuesByFactors = factors.stream().collect(Collectors.toMap(f -> f, f -> new ArrayList<>()));
    }

    /** Adds the factor's value for the date; values out of the main interval and nulls are not counted. */
    public void addValue(@NotNull AnalysisFactorType factor, @NotNull LocalDate date, @Nullable BigDecimal value) {
        // A null value is skipped entirely, so it counts toward neither the sum nor the count that
        // an average divides by.
        if (value != null && contains(mainInterval, date)) {
            mainValuesByFactors.get(factor).add(value);
            traceValue("ABC", date, factor, value);
        }
    }

    public void traceIntervals() {
        // Returns early so the map is not walked when nothing would be logged.
        if (!LOG.isTraceEnabled()) {
            return;
        }
        for (Map.Entry<AnalysisFactorType, List<BigDecimal>> pair : mainValuesByFactors.entrySet()) {
            traceInterval("ABC", pair.getKey(), mainInterval, pair.getValue());
        }
    }

    /** Aggregated values of the factor by interval: here, over the main interval. */
    @NotNull
    protected Map<IntervalCriteria<LocalDate>, BigDecimal> aggregateFactor(@NotNull AnalysisFactorType factor) {
        Map<IntervalCriteria<LocalDate>, BigDecimal> result = Maps.newHashMap();
        // The map has exactly one entry, keyed by the main interval.
        result.put(mainInterval, aggregate(factor, mainValuesByFactors.get(factor)));
        return result;
    }

    /** The average of the values for factors with average aggregation, else their sum; zero for none. */
    @NotNull
    protected static BigDecimal aggregate(@NotNull AnalysisFactorType factor, @NotNull List<BigDecimal> values) {
        // For values 2, 3 and 7 of an averaged factor, the sum is 12 and the count 3, giving 4. A
        // summed factor returns 12. An empty list returns zero either way.
        BigDecimal sum = BigDecimal.ZERO;
        for (BigDecimal value : values) {
            sum = sum.add(value);
        }
        // The emptiness check keeps the division from dividing by zero when no value was added.
        if (factor.isAverageAggregation() && !values.isEmpty()) {
            // DECIMAL64 rounds to 16 significant digits, half-even. Without it, a non-terminating
            // quotient such as 10 / 3 would throw ArithmeticException.
            return sum.divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL64);
        }
        return sum;
    }

    protected static boolean contains(@NotNull IntervalCriteria<LocalDate> interval, @NotNull LocalDate date) {
        // Delegates membership, including whether the interval's ends count, to IntervalCriteria.
        return IntervalCriteria.contains(interval, date);
    }

    @NotNull
    public SalesAnalysisDto buildRecord() {
        // Every factor gets an entry, even one with no added values, whose aggregate is then zero.
        Map<AnalysisFactorType, Map<IntervalCriteria<LocalDate>, BigDecimal>> values = Maps.newHashMap();
        for (AnalysisFactorType factor : factors) {
            values.put(factor, aggregateFactor(factor));
        }
        return new SalesAnalysisDto(productId, values);
    }

    protected void traceValue(String analysis, @NotNull LocalDate date, @NotNull AnalysisFactorType factor,
                              @Nullable BigDecimal value) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s %s: %s %s = %s", analysis, productId, date, factor, value));
        }
    }

    protected void traceValue(String analysis, @NotNull LocalDate date, @NotNull AnalysisFactorType factor,
                              IntervalCriteria<LocalDate> interval, @Nullable BigDecimal value) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s %s: %s in %s %s = %s", analysis, productId, date, interval, factor, value));
        }
    }

    protected void traceInterval(String analysis, AnalysisFactorType factor, LocalDate date, BigDecimal value) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s %s: %s %s total %s", analysis, productId, date, factor, value));
        }
    }

    protected void traceInterval(String analysis, AnalysisFactorType factor, IntervalCriteria<LocalDate> interval,
                                 List<BigDecimal> values) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("%s %s: %s %s values %s", analysis, productId, interval, factor, values));
        }
    }
}
