package resto.back.accounting;

import resto.db.DataClass;

/**
 * Group of account types in the balance: assets, liabilities, equity, and income and expenses
 * (the profit and loss accounts).
 */
@DataClass
public enum AccountTypeGroup {
    /**
     * INCOME_EXPENSES holds both the income types and the expense types.
     */
    ASSETS,
    LIABILITIES,
    EQUITY,
    INCOME_EXPENSES
}
