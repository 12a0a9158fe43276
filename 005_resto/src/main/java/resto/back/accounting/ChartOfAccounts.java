/*
 * Holds the system accounts of an establishment as one group of nullable Account fields.
 * createDefault builds a full set for a new database: it makes each account through createAccount,
 * which gives it an id named after its field, then links three accounts to their parent groups.
 * The public methods that make single accounts use the same names and codes as createDefault, so
 * an account made alone gets the same id createDefault would give it. In createDefault, the first
 * digit of a code groups the accounts: 1 for cash and advances, 2 for liabilities and the nds
 * accounts, 3 for the opening balance, 4 for income, 5 for expenses.
 */
package resto.back.accounting;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.Updatable;
import resto.localization.generated.RestoDbSetupResources;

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

    /**
     * createDefault makes this with code 1.10 and type CASH, and it becomes the parent of
     * cashRegistersAccount.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account cashAssets;

    /**
     * Code 1.11, type CASH, placed under cashAssets by createDefault.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account cashRegistersAccount;

    /**
     * Code 4.01, type INCOME, and the parent group of both revenuesWithoutDiscountsAccount and
     * discountsAccount.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account revenuesAccount;

    /**
     * Code 4.02, placed under revenuesAccount.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account revenuesWithoutDiscountsAccount;

    /**
     * Code 4.03, placed under revenuesAccount beside revenuesWithoutDiscountsAccount.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account discountsAccount;

    /**
     * Code 4.04, type INCOME; createDefault gives it no parent.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account revenueIncoming;

    /**
     * Code 2.07, made without an account type.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account ndsAccount;

    /**
     * Code 5.02, type COST_OF_GOODS_SOLD, next to costOfGoodsSold at 5.03.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account removeDishWithWriteoff;

    /**
     * This and the next three accounts take codes 5.11 to 5.14. employeesFreeFood has type
     * EXPENSES and the other three have OTHER_EXPENSES.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account artistsExpense;

    @Updatable
    @DefaultNull
    @Nullable
    private Account employeesFreeFood;

    @Updatable
    @DefaultNull
    @Nullable
    private Account otherExpense;

    @Updatable
    @DefaultNull
    @Nullable
    private Account representativeExpense;
    /** Счёт себестоимости проданных товаров. */
    private Account costOfGoodsSold;
    /** Счёт прочих доходов. */
    private Account otherIncome;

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

    @Nullable
    public Account getCashAssets() {
        return cashAssets;
    }

    @Nullable
    public Account getRevenuesAccount() {
        return revenuesAccount;
    }

    @Nullable
    public Account getRevenuesWithoutDiscountsAccount() {
        return revenuesWithoutDiscountsAccount;
    }

    @Nullable
    public Account getDiscountsAccount() {
        return discountsAccount;
    }

    @Nullable
    public Account getRevenueIncoming() {
        return revenueIncoming;
    }

    @Nullable
    public Account getNdsAccount() {
        return ndsAccount;
    }

    @Nullable
    public Account getCostOfGoodsSold() {
        return costOfGoodsSold;
    }

    @Nullable
    public Account getOtherIncome() {
        return otherIncome;
    }

    @Nullable
    public Account getRemoveDishWithWriteoff() {
        return removeDishWithWriteoff;
    }

    @Nullable
    public Account getArtistsExpense() {
        return artistsExpense;
    }

    @Nullable
    public Account getEmployeesFreeFood() {
        return employeesFreeFood;
    }

    @Nullable
    public Account getOtherExpense() {
        return otherExpense;
    }

    @Nullable
    public Account getRepresentativeExpense() {
        return representativeExpense;
    }

    /**
     * The chart of accounts of a new database: every system account made and saved, the account
     * groups set as the parents.
     */
    @NotNull
    public static ChartOfAccounts createDefault() {
        // Fields are filled one by one, and parents are set only at the end. That way both sides
        // of each link exist before it is made.
        ChartOfAccounts accounts = new ChartOfAccounts();
        accounts.costOfGoodsSold = createAccount("costOfGoodsSold", RestoDbSetupResources.DbSetup_Account_costOfGoodsSold, AccountType.COST_OF_GOODS_SOLD, "5.03");
        accounts.otherIncome = createAccount("otherIncome", RestoDbSetupResources.DbSetup_Account_otherIncome, AccountType.OTHER_INCOME, "4.05");
        accounts.cashAssets = createAccount("cashAssets", RestoDbSetupResources.DbSetup_Account_cashAssets, AccountType.CASH, "1.10");
        // The same public helper that can make this account on its own, so both paths produce the
        // same id and code.
        accounts.cashRegistersAccount = createCashRegistersAccount();
        accounts.revenuesAccount = createAccount("revenuesAccount", RestoDbSetupResources.DbSetup_Account_revenuesAccount, AccountType.INCOME, "4.01");
        accounts.revenuesWithoutDiscountsAccount = createRevenuesWithoutDiscountsAccount();
        accounts.discountsAccount = createAccount("discountsAccount", RestoDbSetupResources.DbSetup_Account_discountsAccount, AccountType.INCOME, "4.03");
        accounts.revenueIncoming = createRevenueIncomingAccount();
        accounts.ndsAccount = createNdsAccount();
        accounts.removeDishWithWriteoff = createAccount("removeDishWithWriteoff", RestoDbSetupResources.DbSetup_account_removeDishWithWriteoff, AccountType.COST_OF_GOODS_SOLD, "5.02");
        accounts.artistsExpense = createAccount("artistsExpense", RestoDbSetupResources.DbSetup_Account_artistsExpense, AccountType.OTHER_EXPENSES, "5.11");
        accounts.employeesFreeFood = createAccount("employeesFreeFood", RestoDbSetupResources.DbSetup_Account_employeesFreeFood, AccountType.EXPENSES, "5.12");
        accounts.otherExpense = createAccount("otherExpense", RestoDbSetupResources.DbSetup_Account_otherExpense, AccountType.OTHER_EXPENSES, "5.13");
        accounts.representativeExpense = createAccount("representativeExpense", RestoDbSetupResources.DbSetup_Account_representativeExpense, AccountType.OTHER_EXPENSES, "5.14");
        accounts.salesNdsAccount = createSalesNdsAccount();
        accounts.openingBalance = createAccount("openingBalance", RestoDbSetupResources.DbSetup_Account_openingBalance, AccountType.EQUITY, "3.01");
        accounts.suppliersAccount = createAccount("suppliersAccount", RestoDbSetupResources.DbSetup_Account_suppliersAccount, AccountType.SUPPLIERS_LIABILITY, "2.01");
        accounts.employeeCurrentLiabilities = createAccount("employeeCurrentLiabilities", RestoDbSetupResources.DbSetup_Account_employeeCurrentLiabilities, AccountType.EMPLOYEES_LIABILITY, "2.02");
        accounts.salaryExpense = createAccount("salaryExpense", RestoDbSetupResources.DbSetup_Account_salaryExpense, AccountType.EXPENSES, "5.01");
        accounts.clientDeposits = createAccount("clientDeposits", RestoDbSetupResources.DbSetup_Account_clientDeposits, AccountType.CLIENTS_LIABILITY, "2.03");
        // These two accounts, like ndsAccount and salesNdsAccount, are made with a null type.
        accounts.suppliersAdvancePaymentAccount = createAccount("suppliersAdvancePaymentAccount", RestoDbSetupResources.DbSetup_Account_suppliersAdvancePaymentAccount, null, "1.20");
        accounts.moneyGivenOnAccount = createAccount("moneyGivenOnAccount", RestoDbSetupResources.DbSetup_Account_moneyGivenOnAccount, null, "1.21");
        // setParent needs both the child and its group, so the links run after every account is
        // made. For example, cashRegistersAccount (1.11) goes under cashAssets (1.10), and 4.02
        // and 4.03 go under 4.01.
        accounts.cashRegistersAccount.setParent(accounts.cashAssets);
        accounts.revenuesWithoutDiscountsAccount.setParent(accounts.revenuesAccount);
        accounts.discountsAccount.setParent(accounts.revenuesAccount);
        return accounts;
    }

    /** Makes the system account "cashRegistersAccount" and saves it. */
    @NotNull
    public static Account createCashRegistersAccount() {
        // Uses the field name and code that createDefault uses, so this account gets the same id
        // whichever path makes it.
        return createAccount("cashRegistersAccount", RestoDbSetupResources.DbSetup_Account_cashRegistersAccount, AccountType.CASH, "1.11");
    }

    /** Makes the system account "revenuesWithoutDiscountsAccount" and saves it. */
    @NotNull
    public static Account createRevenuesWithoutDiscountsAccount() {
        return createAccount("revenuesWithoutDiscountsAccount", RestoDbSetupResources.DbSetup_Account_revenuesWithoutDiscountsAccount, AccountType.INCOME, "4.02");
    }

    /** Makes the system account "revenueIncoming" and saves it. */
    @NotNull
    public static Account createRevenueIncomingAccount() {
        return createAccount("revenueIncoming", RestoDbSetupResources.DbSetup_Account_revenueIncoming, AccountType.INCOME, "4.04");
    }

    /** Makes the system account "ndsAccount" and saves it. */
    @NotNull
    public static Account createNdsAccount() {
        // No type is passed, so the account carries a null AccountType. createSalesNdsAccount at
        // 2.08 does the same.
        return createAccount("ndsAccount", RestoDbSetupResources.DbSetup_Account_ndsAccount, null, "2.07");
    }

    /** Makes the system account "salesNdsAccount" and saves it. */
    @NotNull
    public static Account createSalesNdsAccount() {
        return createAccount("salesNdsAccount", RestoDbSetupResources.DbSetup_Account_salesNdsAccount, null, "2.08");
    }

    /**
     * A system account under an id named after its field, so that it is the same in every database.
     */
    @NotNull
    private static Account createAccount(@NotNull String field, @NotNull RestoDbSetupResources name, @Nullable AccountType type,
                                         @NotNull String code) {
        // The id is Guid.named of the prefixed field name. For example, field cashAssets gives the
        // name ChartOfAccounts.cashAssets, so repeated calls with the same field give equal ids.
        // The type argument may be null.
        return new Account(Guid.named("ChartOfAccounts." + field), name, type, code, "");
    }
}
