package resto.back.accounting;

/**
 * Side of an accounting transaction: the account money goes to (debit) or comes from (credit).
 */
public enum AccountingTransactionSide {
    DEBIT,
    CREDIT
}
