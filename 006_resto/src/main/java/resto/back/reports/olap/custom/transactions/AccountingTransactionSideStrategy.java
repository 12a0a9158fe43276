/*
 * Groups rows by transaction side. The query groups by transaction type, but every result row is
 * mapped to the fixed pair (DEBIT, CREDIT). After the inherited splitting, the FROM row is
 * therefore labelled DEBIT and the TO row CREDIT. This strategy has no sub-report-optimizable
 * form.
 */
package resto.back.reports.olap.custom.transactions;

import java.util.List;

import org.hibernate.criterion.ProjectionList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.AccountingTransactionSide;
import resto.back.accounting.dao.AccountingTransactionQueryType;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.hibernate.TypedProjection;
import resto.utils.ColumnType;
import resto.utils.SymmetricPair;

public class AccountingTransactionSideStrategy extends AccountingTransactionPartPropertyStrategy<SymmetricPair<AccountingTransactionSide>>
        implements FieldGroupStrategy<SymmetricPair<AccountingTransactionSide>, Comparable> {
    public AccountingTransactionSideStrategy() {
    }

    public AccountingTransactionSideStrategy(String id, AccountingTransactionPartsField field, ColumnType columnType, @Nullable Class<Comparable> enumClass) {
        super(id, field, columnType, enumClass);
    }

    /**
     * Left empty, so this strategy prepares nothing before the report runs.
     */
    @Override
    public void contextPrepare(ReportBuilder reportBuilder) {
    }

    @Override
    @NotNull
    public ATransactionPropertyStrategy createSubReportOptimizableStrategy(AccountingTransactionQueryType atQueryType) {
        // Always throws, so a report that uses side grouping cannot run as an optimized
        // start-balance subreport.
        throw new IllegalStateException("Non-optimizable strategy used in optimizable start balance subreport: " + this);
    }

    @Override
    public TypedProjection<SymmetricPair<AccountingTransactionSide>> getProjection(ReportBuilder reportBuilder) {
        return new TypedProjection<SymmetricPair<AccountingTransactionSide>>() {
            @Override
            public void appendTo(ProjectionList list) {
                // Grouping by TYPE keeps transactions of different types in separate result rows,
                // even though transformResult never reads the value.
                list.add(AccountingTransaction.TYPE.groupBy());
            }

            @Override
            public SymmetricPair<AccountingTransactionSide> transformResult(List<Object> resultColumns) {
                // The pair is fixed whatever the row holds. If reverse is set,
                // processCriteriaResult swaps it to (CREDIT, DEBIT).
                return new SymmetricPair(AccountingTransactionSide.DEBIT, AccountingTransactionSide.CREDIT);
            }
        };
    }
}
