/*
 * Groups report rows by a field that exists on both transaction parts. The query groups by the
 * FROM property and by the TO property, and transformResult packs each result row's two columns
 * into one SymmetricPair. The inherited processCriteriaResult and preprocess later turn that pair
 * into two report rows. createSubReportOptimizableStrategy supplies the
 * ATransactionPropertyGroupStrategy form of this strategy for a given query type.
 */
package resto.back.reports.olap.custom.transactions;

import java.util.List;

import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;
import resto.utils.SymmetricPair;

public class AccountingTransactionPartPropertyGroupStrategy extends AccountingTransactionPartPropertyStrategy<Object> implements FieldGroupStrategy<Object, Comparable> {
    public AccountingTransactionPartPropertyGroupStrategy() {
    }

    public AccountingTransactionPartPropertyGroupStrategy(String id, AccountingTransactionPartsField field, ColumnType columnType, @Nullable Class<Comparable> enumClass) {
        super(id, field, columnType, enumClass);
    }

    @Override
    public TypedProjection getProjection(ReportBuilder reportBuilder) {
        // The nested list is built once and captured by the anonymous projection, so appendTo adds
        // exactly these two group-by columns. Their order, FROM then TO, sets indexes 0 and 1 in
        // transformResult.
        final ProjectionList projectionList = Projections.projectionList();
        projectionList.add(getField().getPartialProperty(AccountingTransaction.PartType.FROM).groupBy());
        projectionList.add(getField().getPartialProperty(AccountingTransaction.PartType.TO).groupBy());
        return new TypedProjection<SymmetricPair>() {
            @Override
            public void appendTo(ProjectionList list) {
                list.add(projectionList);
            }

            @Override
            public SymmetricPair transformResult(List<Object> resultColumns) {
                // The first element is always the FROM value and the second the TO value. If
                // reverse is set, processCriteriaResult swaps them later.
                return new SymmetricPair(resultColumns.get(0), resultColumns.get(1));
            }
        };
    }

    @Override
    @NotNull
    public ATransactionPropertyStrategy createSubReportOptimizableStrategy(AccountingTransactionQueryType atQueryType) {
        // Wraps this strategy together with the query type, so the optimized strategy can reuse
        // this field and its settings.
        ATransactionPropertyGroupStrategy strategy = new ATransactionPropertyGroupStrategy(this, atQueryType);
        if (strategy == null) {
            throw new IllegalStateException(
                    String.format(
                            "@NotNull method %s.%s must not return null",
                            "resto/back/reports/olap/custom/transactions/AccountingTransactionPartPropertyGroupStrategy",
                            "createSubReportOptimizableStrategy"
                    )
            );
        }
        return strategy;
    }

}
