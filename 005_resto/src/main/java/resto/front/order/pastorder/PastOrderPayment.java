/*
 * Records one payment of a past order: its payment type, sum and accounting transaction type. Each
 * is set separately and stays null until set.
 */
package resto.front.order.pastorder;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.payment.PaymentType;

/**
 * Оплата прошлого заказа.
 */
@DataClass
public class PastOrderPayment {

    @DefaultNull
    @Nullable
    private PaymentType paymentType;

    /**
     * Stored as given; nothing here checks its sign or scale.
     */
    @DefaultNull
    @Nullable
    private BigDecimal sum;

    @DefaultNull
    @Nullable
    private TransactionType transactionType;

    /**
     * Public no-arg constructor; the builder fills the fields through the three setters
     * afterwards.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public PastOrderPayment() {
    }

    public void setPaymentType(@Nullable PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setSum(@Nullable BigDecimal sum) {
        this.sum = sum;
    }

    public void setTransactionType(@Nullable TransactionType transactionType) {
        this.transactionType = transactionType;
    }
}
