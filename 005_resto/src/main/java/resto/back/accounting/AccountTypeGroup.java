package resto.back.accounting;

/**
 * Group of account types in the balance: assets, liabilities, equity, and income and expenses
 * (the profit and loss accounts).
 */
public enum AccountTypeGroup {
    ASSETS,
    LIABILITIES,
    EQUITY,
    INCOME_EXPENSES
}
