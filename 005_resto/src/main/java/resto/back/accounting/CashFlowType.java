package resto.back.accounting;

/**
 * Вид деятельности, к которому относится статья движения денежных средств.
 */
public enum CashFlowType {
    OPERATIONAL,
    INVESTMENT,
    FINANCING
}
