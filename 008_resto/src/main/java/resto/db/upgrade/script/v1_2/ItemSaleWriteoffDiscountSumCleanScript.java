/*
 * Sets dishDiscountSum to 0 and discount to 100 on every itemsaleevent row whose removaltype is
 * set.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class ItemSaleWriteoffDiscountSumCleanScript extends OldUpgradeScript{

    @Override
    public void beforeLoadEntites() throws Exception {
        // Rows with a null removaltype are left unchanged.
        DBUtil.execute(
                HibernateSession.getJDBCConnection(),
                "update itemsaleevent set dishDiscountSum = 0, discount = 100 where removaltype is not null");

    }

    @NotNull
    @Override
    public String getId() {
        return "ItemSaleWriteoffDiscountSumCleanScript";
    }

}
