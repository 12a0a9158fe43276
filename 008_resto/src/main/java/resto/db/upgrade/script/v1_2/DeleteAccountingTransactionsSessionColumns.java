/*
 * Before entities load, drops the three session columns from the AccountingTransaction table; each
 * drop goes through dropColumnIfExists, so a column that is already gone is skipped instead of
 * failing the script.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.upgrade.OldUpgradeScript;

public class DeleteAccountingTransactionsSessionColumns extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        DBUtil.dropColumnIfExists(getConnection(), "AccountingTransaction", "session_group");
        DBUtil.dropColumnIfExists(getConnection(), "AccountingTransaction", "session_number");
        DBUtil.dropColumnIfExists(getConnection(), "AccountingTransaction", "session_operationalDayId");
    }

    /**
     * Nothing is left to do once entities are loaded.
     */
    @Override
    public void afterLoadEntites() {
    }

    @Override
    @NotNull
    public String getId() {
        return "DeleteAccountingTransactionsSessionColumns";
    }

}
