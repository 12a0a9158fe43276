/*
 * Flattens an AccountingTransaction into a display row for an employee's transaction list. Id,
 * date, type and sum are copied as they are. The comment and the name of the authorising user are
 * chosen by the transaction's subtype. Getters turn null text into empty strings and format the
 * sum and date for display, and the static function lets collection helpers build rows from
 * transactions.
 */
package resto.back.employees.reports;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.validator.NotNull;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.CafeSessionTransaction;
import resto.back.accounting.TransactionType;
import resto.back.employees.PenaltyOrBonusTransaction;
import resto.caller.OperationInfo;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.card.AuthData;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;

@DataClass
public class EmployeeTransactionInfo {
    @NotNull
    private Guid id;
    @NotNull
    private Date date;
    @NotNull
    private TransactionType type;
    @NotNull
    private BigDecimal sum;

    @DefaultNull
    private String comment;
    @DefaultNull
    private String authUserName;

    protected EmployeeTransactionInfo() {}

    public EmployeeTransactionInfo(@org.jetbrains.annotations.NotNull AccountingTransaction accountingTransaction) {
        id = accountingTransaction.getId();
        type = accountingTransaction.getType();
        sum = accountingTransaction.getSum();
        date = accountingTransaction.getDate();
        // Session transactions take their comment from getDetailsString and their user name from
        // the auth data. Penalty or bonus transactions differ: with no auth they use the creating
        // user, and with auth they get no name. Session transactions that have no auth and are not
        // penalty or bonus keep a null name.
        if (accountingTransaction instanceof CafeSessionTransaction) {
            AuthData auth = ((CafeSessionTransaction) accountingTransaction).getAuth();
            if (auth == null) {
                if (accountingTransaction instanceof PenaltyOrBonusTransaction) {
                    OperationInfo operationInfo = accountingTransaction.getCreatedInfo();
                    authUserName = operationInfo != null && operationInfo.getUser() != null ?
                            operationInfo.getUser().getName() : null;
                }
            } else {
                if (accountingTransaction instanceof PenaltyOrBonusTransaction) {
                    authUserName = null;
                } else {
                    authUserName = auth.getUser().getName();
                }
            }

            comment = ((CafeSessionTransaction) accountingTransaction).getDetailsString();
        } else {
            // Other transactions keep a null user name and use their plain comment.
            comment = accountingTransaction.getComment();
        }
    }

    public Date getDate() { return date; }

    public Guid getId() { return id; }

    public TransactionType getType() {
        return type;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public String getSumString() {
        return DecimalUtils.formatSum(sum);
    }

    public String getComment() {
        return comment == null ? "" : comment;
    }

    public String getAuthUserName() {
        return authUserName == null ? "" : authUserName;
    }

    /**
     * Strictly greater than zero, so a sum of 0 gives false, as does any negative sum.
     */
    public boolean isPositive() {
        return sum.signum() > 0;
    }

    public String getDateString() {
        return DateUtils.DATETIME_FORMAT.format(date);
    }

    /**
     * Lets Iterables.transform and similar Guava helpers map transactions to rows by calling the
     * constructor.
     */
    public static final Function<AccountingTransaction, EmployeeTransactionInfo> FUNCTION_CREATE_FROM_ACCOUNTING_TRANSACITON =
            new Function<AccountingTransaction, EmployeeTransactionInfo>() {
                @Override
                public EmployeeTransactionInfo apply(AccountingTransaction accountingTransaction) {
                    return new EmployeeTransactionInfo(accountingTransaction);
                }
            };
}
