package resto.back.accounting.aggregation;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.DecimalColumnProperty;
import resto.db.hibernate.TypedProjection;

/**
 * What is added up over the selected transactions.
 */
public enum TransactionAggregationStrategy {
    /** The money sum of the transactions, by account. */
    SUM_BY_ACCOUNT;

    /** The aggregated value of one side of the transactions. */
    @NotNull
    public TypedProjection<BigDecimal> getValueProjection() {
        // Sums the "sum" column of each group. The same value serves both sides of a transaction,
        // and the caller gives it its sign.
        return new DecimalColumnProperty("sum").typedSum();
    }
}
