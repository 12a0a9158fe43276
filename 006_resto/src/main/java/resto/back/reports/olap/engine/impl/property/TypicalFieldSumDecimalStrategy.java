/*
 * Sums a decimal field: the query projection uses the property's typed sum, and collapse merges
 * loaded Decimal values in memory into one BigDecimal total. It can also produce a transaction
 * sub-report strategy that wraps this instance together with a query type.
 */
package resto.back.reports.olap.engine.impl.property;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.custom.transactions.ATransactionPropertyStrategy;
import resto.back.reports.olap.custom.transactions.ATransactionTypicalFieldSumStrategy;
import resto.back.reports.olap.custom.transactions.WithSubReportOptimizableStrategy;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedProjection;
import resto.utils.Aggregator;
import resto.utils.Aggregators;
import resto.utils.Functions;
import resto.utils.math.Decimal;

/**
 * Типичная стратегия суммирования десятичных значений полей.
 */
public class TypicalFieldSumDecimalStrategy<TProj>
        extends AbstractPropertyFieldStrategy<TProj, Decimal, PropertyField>
        implements FieldAggregationStrategy<TProj, Decimal, Comparable>, WithSubReportOptimizableStrategy {

    @Nullable
    protected ATransactionPropertyStrategy subReportOptimizableStrategy;

    @Override
    public TypedProjection<TProj> getProjection(ReportBuilder builder) {
        return getProperty().typedSum();
    }

    @Override
    protected ComparableProperty getProperty() {
        // The property must be a ComparableProperty, or this cast throws.
        return (ComparableProperty) super.getProperty();
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public BigDecimal collapseSum(
            @NotNull ReportBuilder builder,
            @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
            @NotNull Collection<Decimal> values,
            boolean isSummary) {

        // Nulls are filtered out lazily, so they neither add to the total nor reach the
        // aggregator.
        Iterable<Decimal> notNullValues = Iterables.filter(values, Predicates.notNull());
        // An empty or all-null input yields null rather than zero; for null, 1.5 and 2.5 the
        // SUM_DECIMAL aggregate is 4.0, which is then converted to BigDecimal. The group key and
        // summary flag are not used.
        return !Iterables.isEmpty(notNullValues)
                ? ((Decimal) Functions.aggregate(notNullValues, (Aggregator) Aggregators.SUM_DECIMAL)).toBigDecimal()
                : null;
    }

    @Override
    @NotNull
    public ATransactionPropertyStrategy createSubReportOptimizableStrategy(AccountingTransactionQueryType queryType) {
        // Each call builds a new wrapper bound to this strategy and the given query type.
        return new ATransactionTypicalFieldSumStrategy(this, queryType);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Nullable
    public Comparable collapse(
            @NotNull ReportBuilder builder,
            @NotNull Map groupKey,
            @NotNull Collection values,
            boolean isSummary) {
        // Delegates through raw types, so the returned Comparable is the BigDecimal from
        // collapseSum, not a Decimal.
        return collapseSum(builder, groupKey, values, isSummary);
    }

}
