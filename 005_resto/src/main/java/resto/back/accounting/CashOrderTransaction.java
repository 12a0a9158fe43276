/*
 * Records a cash payment for an order as an order payment transaction of type CASH whose receiving
 * side is the given cash account.
 */
package resto.back.accounting;

import java.math.BigDecimal;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderPaymentEvent;
import resto.db.ConstructorWithoutArgs;
import resto.front.payment.CashPaymentType;

/**
 * Оплата заказа наличными: сумма поступает на счёт наличных.
 */
@Entity
@DiscriminatorValue("CASH")
@AccessType("field")
public class CashOrderTransaction extends OrderPaymentTransaction {

    @ConstructorWithoutArgs
    protected CashOrderTransaction() {
    }

    public CashOrderTransaction(@NotNull CashPaymentType paymentType, @NotNull BigDecimal sum, @NotNull OrderPaymentEvent event,
                                @Nullable Account cashAccount) {
        // The account is passed on as given, including null. Unlike the card payment, there is no
        // fallback to a revenue account.
        super(TransactionType.CASH, paymentType, sum, event, new AccountingTransactionPart(cashAccount));
    }
}
