package resto.back.employees;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;

import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.CafeSessionTransaction;
import resto.db.ConstructorWithoutArgs;
import resto.front.CafeSetup;

/**
 * The transaction of a pay-in or pay-out event: its sum goes from the account of the event (with
 * its counteragent) to the cash of the restaurant, in the session of the event.
 */
@Entity
@DiscriminatorValue("PIOT")
@AccessType("field")
public class PayInOutTransaction extends CafeSessionTransaction {

    /**
     * For loading from storage only.
     */
    @ConstructorWithoutArgs
    protected PayInOutTransaction() {
    }

    public PayInOutTransaction(@NotNull PayInOutEvent event) {
        // From the event's account and counteragent to the restaurant's cash assets. A negative
        // sum moves cash the other way.
        super(event.getDate(), event.getType(),
                new AccountingTransactionPart(event.getAccount(), event.getCounterAgent()),
                new AccountingTransactionPart(CafeSetup.getCafe().getAccounts().getCashAssets()),
                event.getSum(), null, null);
        // Department and session are taken from the event, so the transaction falls into the
        // event's session.
        setDepartment(event.getDepartment());
        setSessionId(event.getSessionId());
    }
}
