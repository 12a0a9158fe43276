/*
 * Reads the accounting transactions of one document as aggregated rows through a Hibernate
 * criteria projection. Each row holds the source and destination account, product and amount, the
 * transaction sum, the type and the document item id. getDocumentTransactions runs the query and
 * wraps each result row in a read-only instance. getDocumentTransactionsGrouped buckets those
 * instances by document item id. Instances come only from these factories, because the
 * field-filling constructor is private.
 */
package resto.transfer.documents;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.store.Product;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.utils.DecimalUtils;

import static resto.back.accounting.AccountingTransaction.FROM;
import static resto.back.accounting.AccountingTransaction.SUM;
import static resto.back.accounting.AccountingTransaction.TO;

/**
 * Вспомогательный класс для получения информации по проводкам.
 */
class TransactionInfo {

    private TransactionInfo() {
    }

    /**
     * Each value is fetched with the same projection expression that getDocumentTransactions
     * appended. A column added to or removed from the builder must change here too, or the lookup
     * and the query no longer agree.
     */
    private TransactionInfo(CriteriaResult criteriaResult) {
        accountFrom = criteriaResult.get(FROM.getAccount().typedGroupValue());
        productFrom = criteriaResult.get(FROM.getProduct().typedGroupValue());
        amountFrom = DecimalUtils.toBigDecimal(criteriaResult.get(FROM.getAmount().typedSum()));

        accountTo = criteriaResult.get(TO.getAccount().typedGroupValue());
        productTo = criteriaResult.get(TO.getProduct().typedGroupValue());
        amountTo = DecimalUtils.toBigDecimal(criteriaResult.get(TO.getAmount().typedSum()));

        // Only the sum passes through guardNulls before conversion, which backs the NotNull
        // contract of getSum. The from and to amounts are converted directly and stay nullable, as
        // their getters declare.
        sum = DecimalUtils.toBigDecimal(DecimalUtils.guardNulls(criteriaResult.get(SUM.typedSum())));
        itemId = criteriaResult.get(AccountingTransaction.DOCUMENT_ITEM_ID.typedGroupValue());
        type = criteriaResult.get(AccountingTransaction.TYPE.typedGroupValue());
    }

    @NotNull
    public static List<TransactionInfo> getDocumentTransactions(@NotNull Guid documentId) {
        // Only transactions whose document id equals the given one are selected, so the other
        // filters on the query come from the projection alone.
        Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class)
                .add(AccountingTransaction.DOCUMENT_ID.isEqualTo(documentId));
        // Accounts, products, type and item id are requested as group values, and the from amount,
        // to amount and sum as summed values. Transactions that share all the group values
        // therefore come back as a single row with totalled amounts.
        ProjectionBuilder builder = new ProjectionBuilder();
        builder.append(FROM.getAccount().typedGroupValue());
        builder.append(FROM.getProduct().typedGroupValue());
        builder.append(FROM.getAmount().typedSum());

        builder.append(TO.getAccount().typedGroupValue());
        builder.append(TO.getProduct().typedGroupValue());
        builder.append(TO.getAmount().typedSum());

        builder.append(SUM.typedSum());

        builder.append(AccountingTransaction.TYPE.typedGroupValue());
        builder.append(AccountingTransaction.DOCUMENT_ITEM_ID.typedGroupValue());

        List<TransactionInfo> result = Lists.newArrayList();
        for (CriteriaResult criteriaResult : builder.buildAndList(criteria)) {
            result.add(new TransactionInfo(criteriaResult));
        }
        return result;
    }

    @NotNull
    public static Map<Guid, List<TransactionInfo>> getDocumentTransactionsGrouped(@NotNull Guid documentId) {
        // Rows keep their query order inside each bucket. An item id of null, if one is returned,
        // becomes its own key, because HashMap accepts null keys.
        Map<Guid, List<TransactionInfo>> result = Maps.newHashMap();
        for (TransactionInfo info : getDocumentTransactions(documentId)) {
            List<TransactionInfo> list = result.get(info.getItemId());
            if (list == null) {
                list = Lists.newArrayList();
                result.put(info.getItemId(), list);
            }
            list.add(info);
        }
        return result;
    }

    private Account accountFrom;
    private Product productFrom;
    private BigDecimal amountFrom;
    private Account accountTo;
    private Product productTo;
    private BigDecimal amountTo;
    private BigDecimal sum;
    private TransactionType type;
    private Guid itemId;

    @Nullable
    public Account getAccountFrom() {
        return accountFrom;
    }

    @Nullable
    public Product getProductFrom() {
        return productFrom;
    }

    @Nullable
    public BigDecimal getAmountFrom() {
        return amountFrom;
    }

    @Nullable
    public Account getAccountTo() {
        return accountTo;
    }

    @Nullable
    public Product getProductTo() {
        return productTo;
    }

    @Nullable
    public BigDecimal getAmountTo() {
        return amountTo;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    @NotNull
    public TransactionType getType() {
        return type;
    }

    public Guid getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        return "TransactionInfo{" +
                ", amountFrom=" + amountFrom +
                ", sum=" + sum +
                ", productFrom=" + productFrom +
                '}';
    }
}
