/*
 * Reports whether an account is a cash flow account as the string "true" or "false", so the result
 * can serve as a text grouping value.
 */
package resto.back.reports.olap.custom.functions;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.Account;
import resto.back.accounting.CashFlowService;

public class IsCashFlowAccountFunction implements Function<Account, String> {

    @Nullable
    @Override
    public String apply(Account account) {
        // A null account yields null, which stays apart from both strings.
        return account == null ? null : Boolean.valueOf(CashFlowService.isCashFlowAccount(account)).toString();
    }
}
