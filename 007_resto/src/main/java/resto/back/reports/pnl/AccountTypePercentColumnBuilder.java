package resto.back.reports.pnl;

import resto.back.accounting.AccountType;
import resto.back.reports.TreeReportNode;

/**
 * Строитель процентной колонки. Процент считается по удельному весу значения узла счета от общего значение
 * счетов конкретного типа
 */
public class AccountTypePercentColumnBuilder extends NodePercentColumnBuilder {

    /**
     * Fixed at construction; it decides which type subtree is summed to get the base.
     */
    private AccountType baseAccountType;

    /**
     * Конструктор
     * 
     * @param baseAccountType тип узла для которого будет считаться сумма для базового значения. Может быть только
     *            типа счета
     */
    public AccountTypePercentColumnBuilder(AccountType baseAccountType) {
        this.baseAccountType = baseAccountType;
    }

    @Override
    protected TreeReportNode getBaseNode(ProfitAndLossAccountHierarchy accountHierarchy) {
        // Only income/expense account types are accepted here; any other type throws when the
        // column is named or its base is computed.
        return accountHierarchy.getAccountTypeNode(baseAccountType);
    }

}
