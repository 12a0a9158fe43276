/*
 * Rounds dishSum, dishDiscountSum and ndsSum to two decimal places in every itemsaleevent row.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class ItemSaleEventSumRoundScript extends OldUpgradeScript {


    @Override
    public void beforeLoadEntites() throws Exception {
        // There is no WHERE clause, so every row is rewritten; for example, 12.3456 becomes 12.35.
        DBUtil.execute(
                HibernateSession.getJDBCConnection(),
                "update itemsaleevent set dishSum = round(dishSum, 2), dishDiscountSum = round(dishDiscountSum, 2), ndsSum = round(ndsSum, 2)");

    }

    @NotNull
    @Override
    public String getId() {
        return "ItemSaleEventSumRoundScript";
    }
}
