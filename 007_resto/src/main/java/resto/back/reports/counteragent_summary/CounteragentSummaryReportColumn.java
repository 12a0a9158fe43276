/*
 * Money column tied to one account, headed by the account's name and keyed by its id as text; the
 * summary report adds one per kept account and finds it by account when filling rows.
 */
package resto.back.reports.counteragent_summary;

import resto.back.accounting.Account;
import resto.back.reports.ReportColumn;
import resto.db.DataClass;
import resto.utils.ColumnType;

@DataClass
public class CounteragentSummaryReportColumn extends ReportColumn {
    private Account account;

    public CounteragentSummaryReportColumn() {
    }

    public CounteragentSummaryReportColumn(Account account) {
        super(account.getName(), ColumnType.MONEY, account.getId().toString());
        this.account = account;
    }

    public Account getAccount() {
        return this.account;
    }
}
