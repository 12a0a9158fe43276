/*
 * Provides the sum of one numeric field of accounting transaction parts for an OLAP report,
 * working at two levels. getProjection adds an SQL sum over the field's property on the
 * transaction part chosen by the query type and flips its sign for FROM, while collapse folds the
 * per-group values into one BigDecimal in memory. Both read the query type held by the base class,
 * which must be set before either is called.
 */
package resto.back.reports.olap.custom.transactions;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.ProjectionList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.property.PropertyField;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedProjection;
import resto.utils.Aggregators;
import resto.utils.ColumnType;
import resto.utils.Functions;
import resto.utils.math.Decimal;

/**
 * Суммирование проводок складского учета
 * Аналог AccountingTransactionPartPropertySumStrategy
 */
public class ATransactionPropertyAmountSumStrategy
        extends ATransactionPropertyStrategy<Object, Comparable>
        implements FieldAggregationStrategy<Object, Comparable, BigDecimal> {

    /**
     * Sign mode passed to the signed decimal aggregator in collapse; it starts at 0, and any
     * nonzero value makes collapse return the absolute value of the sum.
     */
    private int accumSign = 0;

    public ATransactionPropertyAmountSumStrategy() {
    }

    public ATransactionPropertyAmountSumStrategy(String id, PropertyField field,
                                                 ColumnType columnType, @Nullable Class<Comparable> enumClass,
                                                 @NotNull AccountingTransactionQueryType atQueryType) {

        super(id, field, columnType, enumClass, atQueryType);
    }

    /**
     * Copies id, field, column type, enum class and read function from the part-sum strategy,
     * pairing them with the given query type.
     */
    public ATransactionPropertyAmountSumStrategy(AccountingTransactionPartPropertySumStrategy strategy,
                                                 AccountingTransactionQueryType atQueryType) {

        this(strategy.getId(), strategy.getField(), strategy.getColumnType(), strategy.getEnumClass(), atQueryType);
        setReadFunction(strategy.getReadFunction());
    }

    @Override
    public @Nullable BigDecimal collapse(@NotNull ReportBuilder reportBuilder,
                                         @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                                         @NotNull Collection<Comparable> values, boolean isSummary) {

        BigDecimal sum = Functions.aggregate((Collection) values,
                                             Aggregators.signedDecimalAggregator(accumSign)).toBigDecimal();
        // With accumSign 0 the signed sum is kept, so -7 stays -7; with any other sign mode -7 is
        // returned as 7.
        return accumSign == 0 ? sum : sum.abs();
    }

    @Override
    public @Nullable TypedProjection<Object> getProjection(ReportBuilder reportBuilder) {

        // The part whose properties are queried depends on the query type; the field id then picks
        // the matching property on it.
        final AccountingTransaction.Part part = accountingTransactionQueryType.getPartProperties(true);

        return new TypedProjection<Object>() {
            @Override
            public void appendTo(ProjectionList list) {
                list.add(((ComparableProperty) part.getProperty(getField().getId())
                        ).sum());
            }

            @Override
            public Decimal transformResult(List<Object> resultColumns) {
                Decimal value = (Decimal) resultColumns.get(0);
                // For FROM a database sum of 10 is reported as -10; for other query types the
                // value is kept, and a null sum passes through unchanged.
                return accountingTransactionQueryType == AccountingTransactionQueryType.FROM && value != null ? value.negate() : value;
            }
        };
    }

}
