package resto.back.accounting;

import org.jetbrains.annotations.NotNull;

/**
 * Cash flow: movements of money on the cash accounts.
 */
public class CashFlowService {

    private CashFlowService() {
    }

    /**
     * Money on the account is counted in the cash flow: the account is a cash account.
     */
    public static boolean isCashFlowAccount(@NotNull Account account) {
        // Only the CASH type counts; any other type, or none at all, gives false.
        return account.getType() == AccountType.CASH;
    }
}
