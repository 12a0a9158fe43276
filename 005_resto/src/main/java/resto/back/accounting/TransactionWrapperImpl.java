/*
 * Presents one side of a stored AccountingTransaction. toFlag picks whether the to part or the
 * from part is primary, and every sum, VAT sum and amount is negated for the from side, so that
 * callers can add sides up. Store income and store write-off are told apart by whether the primary
 * account is a Store. For a store income side, getCounterParts finds the write-offs it was made
 * from. These are either the other side of the same transaction or, through a database query, the
 * store write-offs of the same document.
 */
package resto.back.accounting;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.recompute.ProductValue;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.HibernateUtil;
import resto.utils.DecimalUtils;

/**
 * A side of a stored accounting transaction.
 */
public class TransactionWrapperImpl implements TransactionWrapper {

    @NotNull
    private final AccountingTransaction transaction;
    /**
     * True for the to side. It decides the sign of every value and which part is primary.
     */
    private final boolean toFlag;

    public TransactionWrapperImpl(@NotNull AccountingTransaction transaction, boolean toFlag) {
        this.transaction = transaction;
        this.toFlag = toFlag;
    }

    @Override
    @NotNull
    public AccountingTransaction get() {
        return transaction;
    }

    @Override
    @NotNull
    public Date getDate() {
        return transaction.getDate();
    }

    @Override
    @NotNull
    public TransactionType getType() {
        return transaction.getType();
    }

    @Override
    public boolean isToFlag() {
        return toFlag;
    }

    @Override
    @Nullable
    public DepartmentEntity getDepartment() {
        return transaction.getDepartment();
    }

    @NotNull
    private AccountingTransactionPart getPrimaryPart() {
        return toFlag ? transaction.getToPart() : transaction.getFromPart();
    }

    @Override
    @NotNull
    public AccountingTransactionPart getSecondaryPart() {
        return toFlag ? transaction.getFromPart() : transaction.getToPart();
    }

    @Override
    @Nullable
    public Account getAccount() {
        return getPrimaryPart().getAccount();
    }

    @Override
    @Nullable
    public Product getProduct() {
        return getPrimaryPart().getProduct();
    }

    /**
     * Applies the side's sign after guardNulls. For example, a sum of 150 reads as 150 on the to
     * side and -150 on the from side.
     */
    private BigDecimal signed(@Nullable BigDecimal value) {
        BigDecimal result = DecimalUtils.guardNulls(value);
        return toFlag ? result : result.negate();
    }

    @Override
    @NotNull
    public BigDecimal getSum() {
        return signed(transaction.getSum());
    }

    @Override
    @NotNull
    public BigDecimal getSumNds() {
        return signed(transaction.getSumNds());
    }

    @Override
    @NotNull
    public BigDecimal getAmount() {
        // Unlike the sum and VAT sum, which come from the transaction, the amount comes from the
        // primary part itself, so the two sides may carry different amounts.
        return signed(getPrimaryPart().getAmount());
    }

    @Override
    @NotNull
    public ProductValue getProductValue() {
        return new ProductValue(getSum(), getAmount(), getSumNds());
    }

    @Override
    public boolean isStoreIncome() {
        return toFlag && getAccount() instanceof Store;
    }

    @Override
    public boolean isStoreWriteoff() {
        return !toFlag && getAccount() instanceof Store;
    }

    @Override
    @NotNull
    public Collection<TransactionWrapper> getCounterParts() {
        // Only a store income side has counterparts; any other side gets an empty list.
        if (!isStoreIncome()) {
            return Collections.emptyList();
        }
        // Store to store: the counterpart is the from side of this same transaction, found without
        // a query.
        if (getSecondaryPart().getAccount() instanceof Store) {
            return Collections.singletonList(new TransactionWrapperImpl(transaction, !toFlag));
        }
        // Without a document id there is nothing to search by, so there are no counterparts.
        if (transaction.getDocumentId() == null) {
            return Collections.emptyList();
        }
        List<TransactionWrapper> result = new ArrayList<>();
        // Loads every transaction of the same document, ordered by DATE. Each one is wrapped as
        // its from side, and only those leaving a store are kept, skipping this transaction
        // itself.
        for (AccountingTransaction other : HibernateUtil.fetchAll(AccountingTransaction.class,
                AccountingTransaction.DOCUMENT_ID.isEqualTo(transaction.getDocumentId()), AccountingTransaction.DATE, true)) {
            TransactionWrapper writeoff = new TransactionWrapperImpl(other, false);
            if (!other.equals(transaction) && writeoff.isStoreWriteoff()) {
                result.add(writeoff);
            }
        }
        return result;
    }

    /**
     * Two wrappers are equal when they wrap equal transactions on the same side, so the to and
     * from sides of one transaction differ. hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TransactionWrapperImpl)) {
            return false;
        }
        TransactionWrapperImpl other = (TransactionWrapperImpl) o;
        return toFlag == other.toFlag && transaction.equals(other.transaction);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transaction, toFlag);
    }

    @Override
    public String toString() {
        return (toFlag ? "to " : "from ") + transaction;
    }
}
