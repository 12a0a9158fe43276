package resto.back.accounting;

/**
 * Whether a transaction moves money on a cash-flow account (see {@link CashFlowService}).
 */
public enum AccountingTransactionCashFlow {
    /**
     * The transaction moves money on an account that counts in the cash flow.
     */
    CASH_FLOW,
    NOT_CASH_FLOW
}
