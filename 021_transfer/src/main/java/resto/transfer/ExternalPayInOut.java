/*
 * Represents one cash pay-in or cash collection as a date and a sum, and turns it into a
 * PayInOutEvent bound to the session, department and manager of a closing session event.
 */
package resto.transfer;

import java.math.BigDecimal;
import java.util.Date;

import resto.back.accounting.Account;
import resto.back.accounting.TransactionType;
import resto.back.employees.PayInOutEvent;
import resto.back.sales.CloseSessionEvent;
import resto.db.DataClass;
import resto.db.Guid;
import resto.event.UserActionEventType;
import resto.front.CafeSetup;
import resto.utils.DateUtils;

/**
 * Внесение/выдача наличных
 */
@DataClass
public class ExternalPayInOut {

    private Date payDateTime;
    private BigDecimal sum;

    public ExternalPayInOut() {
        // to transfer ok
    }

    /**
     * Stores a copy of the date, not the caller's instance.
     */
    public ExternalPayInOut(Date payDateTime, BigDecimal sum) {
        this.payDateTime = DateUtils.copyDate(payDateTime);
        this.sum = sum;
    }

    public Date getPayDateTime() {
        return payDateTime;
    }

    public BigDecimal getSum() {
        return sum;
    }

    /**
     * Pay-in books to the salary expense account, and collection books to money given on account.
     * The sign of the external sum is ignored and rebuilt from the flag: for example, -500 with
     * isPayIn true gives 500, and 500 with isPayIn false gives -500. Both the sum and closeEvent
     * must be non-null.
     */
    public static PayInOutEvent toInternal(ExternalPayInOut externalPayment, CloseSessionEvent closeEvent, boolean isPayIn) {
        TransactionType type;
        UserActionEventType eventType;
        if (isPayIn) {
            type = TransactionType.PAYIN;
            eventType = UserActionEventType.PAY_IN;
        } else {
            type = TransactionType.PAY_COLLECTION;
            eventType = UserActionEventType.PAY_COLLECTION;
        }
        Account account = CafeSetup.getCafe().getAccounts().getSalaryExpense();
        if (type == TransactionType.PAY_COLLECTION) {
            account = CafeSetup.getCafe().getAccounts().getMoneyGivenOnAccount();
        }

        PayInOutEvent payment = new PayInOutEvent();
        payment.setId(Guid.next());
        payment.setType(type);
        payment.setDate(externalPayment.payDateTime);
        payment.setDepartment(closeEvent.getDepartment());
        payment.setCashier(closeEvent.getManager());
        BigDecimal sum = externalPayment.sum.abs();
        if (eventType != UserActionEventType.PAY_IN) {
            sum = sum.negate();
        }
        payment.setSum(sum);
        payment.setCounterAgent(closeEvent.getResponsibleUser());
        // Uses "---" as the owner name when the closing event has no responsible user.
        payment.setPaymentOwner(closeEvent.getResponsibleUser() != null ? closeEvent.getResponsibleUser().getName() : "---");

        payment.setComment("");
        payment.setAccount(account);
        payment.setSession(closeEvent.getSession());
        return payment;
    }
}
