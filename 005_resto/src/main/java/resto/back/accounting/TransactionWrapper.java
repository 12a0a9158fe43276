package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.recompute.ProductValue;
import resto.chain.corporation.DepartmentEntity;

/**
 * One side of an accounting transaction seen from its account: the values of the {@code to} side
 * come in (positive), those of the {@code from} side go out (negative).
 */
public interface TransactionWrapper {

    /**
     * The whole transaction with both sides; the other methods look at one side only.
     */
    @NotNull
    AccountingTransaction get();

    @NotNull
    Date getDate();

    @NotNull
    TransactionType getType();

    /** Whether this is the {@code to} side. */
    boolean isToFlag();

    @Nullable
    DepartmentEntity getDepartment();

    /**
     * Account of this side; getSecondaryPart gives the other side.
     */
    @Nullable
    Account getAccount();

    /**
     * Product of this side; null when the side has none.
     */
    @Nullable
    Product getProduct();

    /** The sum, signed by the side. */
    @NotNull
    BigDecimal getSum();

    /** The VAT part of the sum, signed by the side. */
    @NotNull
    BigDecimal getSumNds();

    /** The product amount of the side, signed by the side. */
    @NotNull
    BigDecimal getAmount();

    /**
     * Sum, amount and VAT of this side, each signed as described for the interface.
     */
    @NotNull
    ProductValue getProductValue();

    /** The other side of the transaction. */
    @NotNull
    AccountingTransactionPart getSecondaryPart();

    /** A product comes into a store on this side. */
    boolean isStoreIncome();

    /** A product leaves a store on this side. */
    boolean isStoreWriteoff();

    /**
     * The sides that this side was made of: for a product coming into a store, the write-offs from
     * stores of the same transaction or, when the other side is no store, of the same document.
     */
    @NotNull
    Collection<TransactionWrapper> getCounterParts();
}
