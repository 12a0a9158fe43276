/*
 * Sums a decimal field of accounting transactions for an OLAP report, both in the database and in
 * memory. getProjection adds an SQL sum over the field's own property and negates the result for
 * the FROM query type, while collapse adds up the per-group values, skipping nulls. It is created
 * from a typical decimal sum strategy, copying its settings and read function, and paired with a
 * query type.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.ProjectionList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.back.reports.olap.engine.impl.property.TypicalFieldSumDecimalStrategy;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedProjection;
import resto.utils.Aggregator;
import resto.utils.Aggregators;
import resto.utils.ColumnType;
import resto.utils.Functions;
import resto.utils.math.Decimal;

/**
 * Суммирование проводок складского учета
 */
public class ATransactionTypicalFieldSumStrategy
        extends ATransactionPropertyStrategy<Object, Decimal>
        implements FieldAggregationStrategy<Object, Decimal, BigDecimal> {

    public ATransactionTypicalFieldSumStrategy() {
    }

    public ATransactionTypicalFieldSumStrategy(String id, PropertyField field,
                                               ColumnType columnType, @Nullable Class<Decimal> enumClass,
                                               @NotNull AccountingTransactionQueryType atQueryType) {

        super(id, field, columnType, enumClass, atQueryType);
    }

    /**
     * Copies id, field, column type, enum class and read function from the given sum strategy,
     * adding the query type.
     */
    public ATransactionTypicalFieldSumStrategy(TypicalFieldSumDecimalStrategy strategy,
                                               AccountingTransactionQueryType atQueryType) {

        this(strategy.getId(), strategy.getField(), strategy.getColumnType(), strategy.getEnumClass(), atQueryType);

        setReadFunction(strategy.getReadFunction());
    }

    @Override
    public @Nullable BigDecimal collapse(@NotNull ReportBuilder reportBuilder,
                                         @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                                         @NotNull Collection<Decimal> values, boolean isSummary) {

        // Null values are dropped first, so values [2, null, 3] sum to 5.
        Iterable<Decimal> notNullValues = Iterables.filter(values, Predicates.notNull());
        // An empty collection, or one holding only nulls, gives null rather than a zero sum.
        if (Iterables.isEmpty(notNullValues)) {
            return null;
        }

        return ((Decimal) Functions.aggregate(notNullValues, (Aggregator) Aggregators.SUM_DECIMAL)).toBigDecimal();
    }

    @Override
    public @Nullable TypedProjection<Object> getProjection(ReportBuilder reportBuilder) {

        accountingTransactionQueryType.getPartProperties(true);

        return new TypedProjection<Object>() {
            @Override
            public void appendTo(ProjectionList list) {
                // The sum is taken over the field's own property, not over a part property looked
                // up through the query type as in ATransactionPropertyAmountSumStrategy.
                list.add(((ComparableProperty) getField().getProperty()
                         ).sum());
            }

            @Override
            public Decimal transformResult(List<Object> resultColumns) {
                Decimal value = (Decimal) resultColumns.get(0);
                // For FROM a database sum of 4 becomes -4; other query types keep the value, and
                // nulls pass through unchanged.
                return accountingTransactionQueryType == AccountingTransactionQueryType.FROM && value != null ? value.negate() : value;
            }
        };

    }

}
