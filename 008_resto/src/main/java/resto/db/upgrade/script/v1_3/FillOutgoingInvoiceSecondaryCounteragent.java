package resto.db.upgrade.script.v1_3;

import resto.db.DBUtil;
import resto.db.upgrade.UpgradeScript;

/**
 * Заполняет второстепенного контрагента в проводках по исходящим счетам
 * поставщиком из счёта, если он ещё не задан.
 */
public class FillOutgoingInvoiceSecondaryCounteragent extends UpgradeScript {
    /**
     * Only transactions with no counteragent are changed; if no invoice matches documentid, the
     * subquery leaves it null.
     */
    private static final String AT_UPDATE = "update AccountingTransaction \n" +
            "set to_counteragent = (select supplier from OutgoingInvoice where id = documentid) \n" +
            "where dtype = 'AT' \n" +
            "  and type = 'OUTINV' \n" +
            "  and to_counteragent is null";

    @Override
    public void runUpgradeScript() throws Exception {
        DBUtil.execute(getConnection(), AT_UPDATE);
    }
}
