/*
 * Turns each report row's combo map into an amount and sums the amounts for a report cell.
 * ReadFunction keeps the amount for store accounts, and for service transactions on the side that
 * store accounts use. Every other row gives zero. collapse passes the collected Decimals to
 * collapseTyped, which aggregates them with a signed aggregator set up from accumSign. A nonzero
 * accumSign turns the total into its absolute value, so it should be set before collapse runs.
 */
package resto.back.reports.olap.custom.transactions;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.accounting.AccountingTransactionSide;
import resto.back.accounting.TransactionType;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.ReportBuilder;
import resto.back.reports.olap.engine.impl.combo.ComboFieldAggregatedFunctionStrategy;
import resto.utils.Aggregators;
import resto.utils.Functions;
import resto.utils.math.Decimal;

/**
 * Реализация стратегии, подсчитывающая суммарно сумму для складских счетов
 */
public class TransactionStoredBalanceStrategy extends ComboFieldAggregatedFunctionStrategy {

    public static final String ACCOUNT_IS_STORE_KEY = "accountIsStore";
    public static final String AMOUNT_KEY = "amount";
    public static final String TRANSACTION_SIDE_KEY = "transactionSide";
    public static final String TRANSACTION_TYPE_KEY = "transactionType";

    /**
     * Zero keeps the signed total, and any other value makes collapseTyped return the absolute
     * total.
     */
    private int accumSign = 0;

    public TransactionStoredBalanceStrategy() {
        setReadFunction(new ReadFunction());
    }

    private static class ReadFunction implements Function<Map<String, Object>, Decimal> {

        @Override
        public Decimal apply(Map<String, Object> comboMap) {
            // The flag is compared as the text "true", so any other value, null included, goes on
            // to the service check.
            if (Boolean.TRUE.toString().equals(comboMap.get(ACCOUNT_IS_STORE_KEY))) {
                // складской счёт, проброс amount
                return (Decimal) comboMap.get(AMOUNT_KEY);
            } else {
                // услуги, сторона которых учитывается так же, как склад
                if (isServiceAndSimilarToStore(comboMap)) {
                    return (Decimal) comboMap.get(AMOUNT_KEY);
                } else {
                    // A row that is not counted still gives a value, zero, so it adds nothing to
                    // the sum but is not dropped.
                    return Decimal.ZERO;
                }
            }
        }
    }

    public BigDecimal collapseTyped(
            @NotNull ReportBuilder reportBuilder,
            @NotNull Map<FieldGroupStrategy, Comparable> groupKey,
            @NotNull Collection<Decimal> values,
            boolean isSummary) {
        final BigDecimal sumOfAmounts = Functions.aggregate(values, Aggregators.signedDecimalAggregator(accumSign)).toBigDecimal();
        // For example, a sum of -7 gives 7 when accumSign is 1, and stays -7 when accumSign is 0.
        return accumSign != 0 ? sumOfAmounts.abs() : sumOfAmounts;
    }

    public int getAccumSign() {
        return accumSign;
    }

    public void setAccumSign(int accumSign) {
        this.accumSign = accumSign;
    }

    private static boolean isServiceAndSimilarToStore(Map<String, Object> comboMap) {
        TransactionType transactionType = (TransactionType) comboMap.get(TRANSACTION_TYPE_KEY);
        AccountingTransactionSide side = (AccountingTransactionSide) comboMap.get(TRANSACTION_SIDE_KEY);
        // Each row that reaches here must carry a transaction type, because switching on null
        // throws NullPointerException.
        switch (transactionType) {
            case INCOMING_SERVICE:
                // Incoming services count on the credit side and outgoing services on the debit
                // side. Any other transaction type returns false.
                return side == AccountingTransactionSide.CREDIT;
            case OUTGOING_SERVICE:
                return side == AccountingTransactionSide.DEBIT;
            default:
                return false;
        }
    }

    @Override
    public Comparable collapse(@NotNull ReportBuilder reportBuilder, @NotNull Map groupKey, @NotNull Collection values,
            boolean isSummary) {
        // The raw override forwards unchanged, so the values must be the Decimals that
        // ReadFunction produced.
        return collapseTyped(reportBuilder, groupKey, values, isSummary);
    }
}
