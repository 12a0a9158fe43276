package resto.back.accounting;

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

    @ConstructorWithoutArgs
    protected CreditOrderTransaction() {
    }
}
