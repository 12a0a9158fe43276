package resto.back.accounting;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;

/**
 * Type of an account of the chart of accounts: its group in the balance and the kind of
 * counteragent it is kept for.
 */
@DataClass
public enum AccountType {
    /**
     * Only the three liability types have a counteragent type other than NONE.
     */
    CASH(AccountTypeGroup.ASSETS, CounteragentType.NONE),
    /** Stores: goods on hand. */
    INVENTORY_ASSETS(AccountTypeGroup.ASSETS, CounteragentType.NONE),
    /** Prepayments and debts of guests. */
    CLIENTS_LIABILITY(AccountTypeGroup.LIABILITIES, CounteragentType.CLIENT),
    /** Debts to suppliers. */
    SUPPLIERS_LIABILITY(AccountTypeGroup.LIABILITIES, CounteragentType.SUPPLIER),
    /** Debts to employees (salaries). */
    EMPLOYEES_LIABILITY(AccountTypeGroup.LIABILITIES, CounteragentType.EMPLOYEE),
    /**
     * Equity is the only type in the EQUITY group.
     */
    EQUITY(AccountTypeGroup.EQUITY, CounteragentType.NONE),
    /**
     * Income, other income, cost of goods sold, expenses and other expenses all share the
     * INCOME_EXPENSES group.
     */
    INCOME(AccountTypeGroup.INCOME_EXPENSES, CounteragentType.NONE),
    OTHER_INCOME(AccountTypeGroup.INCOME_EXPENSES, CounteragentType.NONE),
    COST_OF_GOODS_SOLD(AccountTypeGroup.INCOME_EXPENSES, CounteragentType.NONE),
    EXPENSES(AccountTypeGroup.INCOME_EXPENSES, CounteragentType.NONE),
    OTHER_EXPENSES(AccountTypeGroup.INCOME_EXPENSES, CounteragentType.NONE);

    @NotNull
    private final AccountTypeGroup group;

    @NotNull
    private final CounteragentType counteragentType;

    AccountType(@NotNull AccountTypeGroup group, @NotNull CounteragentType counteragentType) {
        this.group = group;
        this.counteragentType = counteragentType;
    }

    @NotNull
    public AccountTypeGroup getGroup() {
        return group;
    }

    @NotNull
    public CounteragentType getCounteragentType() {
        return counteragentType;
    }
}
