package resto.back.accounting;

import resto.front.payment.CreditPaymentType;
import resto.front.CafeSetup;
import resto.back.sales.OrderPaymentEvent;
import org.jetbrains.annotations.Nullable;
import java.math.BigDecimal;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.db.ConstructorWithoutArgs;
import resto.db.hibernate.Property;
import resto.front.User;

/**
 * Оплата заказа в кредит (безналичный расчёт гостя): долг ложится на гостя — контрагента стороны,
 * на которую проведена сумма.
 */
@Entity
@DiscriminatorValue("CRED")
@AccessType("field")
public class CreditOrderTransaction extends OrderPaymentTransaction {

    /** Гость, оплативший заказ в кредит. */
    public static final Property<User> COUNTERAGENT = AccountingTransaction.TO.getCounteragent();

    /**
     * For the persistence layer only; leaves every field of this class unset.
     */
    @ConstructorWithoutArgs
    protected CreditOrderTransaction() {
    }

    /** Оплата заказа события в кредит: долг гостя counteragent на счёте депозитов гостей. */
    public CreditOrderTransaction(@org.jetbrains.annotations.NotNull BigDecimal sum, @Nullable User counteragent,
                                  @org.jetbrains.annotations.NotNull OrderPaymentEvent event,
                                  @org.jetbrains.annotations.NotNull CreditPaymentType paymentType) {
        // The debt goes to the client deposits account of the current cafe, with the guest as
        // counteragent of the to side.
        super(TransactionType.CREDIT, paymentType, sum, event,
                new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getClientDeposits(), counteragent));
    }

    /** Гость, оплативший заказ в кредит. */
    @Nullable
    public User getCounteragent() {
        // The guest is kept on the to side, the same property that COUNTERAGENT reads in queries.
        return getCounteragentTo();
    }
}
