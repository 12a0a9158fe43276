package resto.back.accounting;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Updatable;

/**
 * Системные счета заведения, на которые проводятся операции.
 */
@DataClassEntityField
public class ChartOfAccounts {

    /** Счёт НДС с продаж. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account salesNdsAccount;

    /** Счёт ввода начальных остатков. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account openingBalance;

    /** Счёт расчётов с поставщиками. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account suppliersAccount;

    /** Счёт расчётов с сотрудниками. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account employeeCurrentLiabilities;

    /** Счёт расходов на оплату труда. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account salaryExpense;

    /** Счёт депозитов гостей. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account clientDeposits;

    /** Счёт авансов поставщикам. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account suppliersAdvancePaymentAccount;

    /** Счёт денег, выданных под отчёт. */
    @Updatable
    @DefaultNull
    @Nullable
    private Account moneyGivenOnAccount;

    @ConstructorWithoutArgs(publicInSharp = true)
    public ChartOfAccounts() {
    }

    @Nullable
    public Account getSalesNdsAccount() {
        return salesNdsAccount;
    }

    @Nullable
    public Account getOpeningBalance() {
        return openingBalance;
    }

    @Nullable
    public Account getSuppliersAccount() {
        return suppliersAccount;
    }
    @Nullable
    public Account getEmployeeCurrentLiabilities() {
        return employeeCurrentLiabilities;
    }

    @Nullable
    public Account getSalaryExpense() {
        return salaryExpense;
    }

    @Nullable
    public Account getClientDeposits() {
        return clientDeposits;
    }

    @Nullable
    public Account getSuppliersAdvancePaymentAccount() {
        return suppliersAdvancePaymentAccount;
    }

    @Nullable
    public Account getMoneyGivenOnAccount() {
        return moneyGivenOnAccount;
    }
}
