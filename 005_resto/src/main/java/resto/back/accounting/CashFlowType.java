package resto.back.accounting;

import resto.db.DataClass;

/**
 * Вид деятельности, к которому относится статья движения денежных средств.
 */
@DataClass
public enum CashFlowType {
    /**
     * The type a category gets when none is given.
     */
    OPERATIONAL,
    INVESTMENT,
    FINANCING
}
