/*
 * Sums a numeric field over both transaction parts. The query sums the FROM property and the TO
 * property, which gives a pair of totals per group that the inherited preprocess splits into a
 * FROM row and a TO row. collapse then merges the values of grouped rows into one BigDecimal with
 * a signed aggregator set by accumSign, and returns the absolute value whenever accumSign is not
 * zero. createSubReportOptimizableStrategy returns the ATransactionPropertyAmountSumStrategy form
 * for a given query type.
 */
package resto.back.reports.olap.custom.transactions;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FieldAggregationStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.TypedProjection;
import resto.utils.Aggregators;
import resto.utils.ColumnType;
import resto.utils.Functions;
import resto.utils.SymmetricPair;

public class AccountingTransactionPartPropertySumStrategy extends AccountingTransactionPartPropertyStrategy<Object>
        implements FieldAggregationStrategy<Object, Comparable, BigDecimal> {
    /**
     * +1 - если необходим гарантированно положительный баланс (остаток счета)
     * -1 - если необходим гарантированно <= 0 баланс (обороты)
     * 0 - без разницы
     */
    private int accumSign = 0;

    public AccountingTransactionPartPropertySumStrategy() {
    }

    public AccountingTransactionPartPropertySumStrategy(String id, AccountingTransactionPartsField field, ColumnType columnType) {
        super(id, field, columnType, null);
    }

    /**
     * The cast relies on the field's partial property being a ComparableProperty, which
     * AccountingTransactionPartsField.getPartialProperty builds, so that sum() is available.
     */
    protected ComparableProperty getPartialProperty(AccountingTransaction.PartType partType) {
        return (ComparableProperty) getField().getPartialProperty(partType);
    }

    @Override
    public TypedProjection getProjection(ReportBuilder reportBuilder) {
        // Index 0 holds the FROM-part sum and index 1 the TO-part sum. transformResult pairs them
        // in that order.
        final ProjectionList projectionList = Projections.projectionList();
        projectionList.add(getPartialProperty(AccountingTransaction.PartType.FROM).sum());
        projectionList.add(getPartialProperty(AccountingTransaction.PartType.TO).sum());
        return new TypedProjection<SymmetricPair>() {
            @Override
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public SymmetricPair transformResult(List<Object> resultColumns) {
                return new SymmetricPair(resultColumns.get(0), resultColumns.get(1));
            }
        };
    }

    @Override
    public BigDecimal collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
                                  @NotNull Collection<Comparable> values, boolean isSummary) {
        // The values are passed as a raw Collection to fit the signature of aggregate. The
        // aggregator gets accumSign, and its Decimal result is converted to BigDecimal.
        BigDecimal sum = Functions.aggregate((Collection) values, Aggregators.signedDecimalAggregator(accumSign)).toBigDecimal();
        // When accumSign is 0, the signed sum is kept. Otherwise only its magnitude is returned:
        // for example, a sum of -120 gives 120 whether accumSign is +1 or -1.
        return accumSign == 0 ? sum : sum.abs();
    }

    public int getAccumSign() {
        return accumSign;
    }

    public void setAccumSign(int accumSign) {
        this.accumSign = accumSign;
    }

    @Override
    @NotNull
    public ATransactionPropertyStrategy createSubReportOptimizableStrategy(AccountingTransactionQueryType atQueryType) {
        // Wraps this strategy with the query type, so the optimized sum reuses this field and
        // accumSign.
        ATransactionPropertyAmountSumStrategy strategy = new ATransactionPropertyAmountSumStrategy(this, atQueryType);
        if (strategy == null) {
            throw new IllegalStateException(
                    String.format("@NotNull method %s.%s must not return null",
                            "resto/back/reports/olap/custom/transactions/AccountingTransactionPartPropertySumStrategy",
                            "createSubReportOptimizableStrategy"
                    )
            );
        }
        return strategy;
    }

}
