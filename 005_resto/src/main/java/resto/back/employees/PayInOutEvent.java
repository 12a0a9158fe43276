package resto.back.employees;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.TransactionType;
import resto.back.accounting.TransactionTypeMapping;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.event.UserActionEvent;
import resto.front.User;

/**
 * A pay-in (cash put into the till) or a pay-out or collection (cash taken out) in a cash session:
 * its sum (negative when cash goes out), the account on the other side, who did it and for whom.
 */
@Entity
@DiscriminatorValue("PIOE")
@AccessType("field")
public class PayInOutEvent extends UserActionEvent {

    /**
     * Stored as the id of the transaction type, at most MAX_ID_LENGTH characters.
     */
    @Type(type = TransactionTypeMapping.TYPE)
    @Column(length = TransactionType.MAX_ID_LENGTH)
    @DefaultNull
    @Nullable
    private TransactionType type;

    /**
     * Passed unchanged to PayInOutTransaction as the sum moved from the account to the cash, so
     * its sign sets the direction.
     */
    @DefaultNull
    @Nullable
    private BigDecimal sum;

    /** The account the cash comes from (pay-in) or goes to. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private Account account;

    /**
     * Who performed the operation. There is a setter but no getter here.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User cashier;

    /** The person on the other side, whose settlements the operation concerns. */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User counterAgent;

    /**
     * Free text naming whose payment it is, not a reference to a user.
     */
    @DefaultNull
    @Nullable
    private String paymentOwner;

    @DefaultNull
    @Nullable
    private String comment;

    /**
     * All fields start null and are filled only through the setters.
     */
    @ConstructorWithoutArgs
    public PayInOutEvent() {
    }

    @Nullable
    public TransactionType getType() {
        return type;
    }

    /**
     * Becomes the transaction type of the PayInOutTransaction made from this event.
     */
    public void setType(@Nullable TransactionType type) {
        this.type = type;
    }

    @Nullable
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(@Nullable BigDecimal sum) {
        this.sum = sum;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    /**
     * Together with the counteragent, this is the source side of the PayInOutTransaction.
     */
    public void setAccount(@Nullable Account account) {
        this.account = account;
    }

    public void setCashier(@Nullable User cashier) {
        this.cashier = cashier;
    }

    @Nullable
    public User getCounterAgent() {
        return counterAgent;
    }

    public void setCounterAgent(@Nullable User counterAgent) {
        this.counterAgent = counterAgent;
    }

    public void setPaymentOwner(@Nullable String paymentOwner) {
        this.paymentOwner = paymentOwner;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }
}
