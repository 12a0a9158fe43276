/*
 * Carries one accounting movement of an alcohol product: its transaction type, product, optional
 * producer, supplier, date, and debit and credit amounts. Items are either built whole through the
 * full constructor or created empty through the protected @ConstructorWithoutArgs constructor and
 * then filled by setters. AlcoholTransactionJournalItem extends it with document details.
 */
package resto.back.reports.alcohol;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.front.User;
import resto.utils.DateUtils;
import resto.utils.math.Decimal;

@DataClass
public class AlcoholTransactionInfoItem {

    /**
     * Both amounts start at Decimal.ZERO, so they are non-null even after the empty constructor,
     * unlike product, transaction type and date.
     */
    @NotNull
    private Decimal debitAmount = Decimal.ZERO;

    @NotNull
    private Decimal creditAmount = Decimal.ZERO;

    @NotNull
    private Product product;

    /**
     * Unlike producer, supplier carries no nullability marking, and its getter and setter pass
     * null through unchanged.
     */
    private User supplier;

    @NotNull
    private TransactionType transactionType;

    @Nullable
    private User producer;

    @NotNull
    private Date date;

    /**
     * Protected, so only subclasses and this package can create an empty item; product,
     * transaction type and date stay null until their setters run.
     */
    @ConstructorWithoutArgs
    protected AlcoholTransactionInfoItem() {
        this.product = null;
        this.transactionType = null;
        date = null;
    }

    public AlcoholTransactionInfoItem(@NotNull TransactionType transactionType,
                                      @NotNull Product product,
                                      @Nullable User producer,
                                      User supplier,
                                      @NotNull Date date,
                                      @NotNull Decimal debitAmount,
                                      @NotNull Decimal creditAmount) {
        this.transactionType = transactionType;
        this.product = product;
        this.producer = producer;
        this.supplier = supplier;
        // The constructor copies the date with DateUtils.copyDate, whereas setDate goes through
        // copyDateNotNull.
        this.date = DateUtils.copyDate(date);
        this.debitAmount = debitAmount;
        this.creditAmount = creditAmount;
    }

    @NotNull
    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(@NotNull TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    public void setProduct(@NotNull Product product) {
        this.product = product;
    }

    public User getSupplier() {
        return supplier;
    }

    public void setSupplier(User supplier) {
        this.supplier = supplier;
    }

    @NotNull
    public Decimal getDebitAmount() {
        return debitAmount;
    }

    public void setDebitAmount(@NotNull Decimal debitAmount) {
        this.debitAmount = debitAmount;
    }

    @NotNull
    public Decimal getCreditAmount() {
        return creditAmount;
    }

    public void setCreditAmount(@NotNull Decimal creditAmount) {
        this.creditAmount = creditAmount;
    }

    @Nullable
    public User getProducer() {
        return producer;
    }

    public void setProducer(@Nullable User producer) {
        this.producer = producer;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    public void setDate(@NotNull Date date) {
        this.date = DateUtils.copyDateNotNull(date);
    }

}
