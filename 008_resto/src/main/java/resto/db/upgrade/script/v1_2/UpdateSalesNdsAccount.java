/*
 * Reworks the salesNdsAccount of the stored chart of accounts in raw XML before entities load. Its
 * type becomes INCOME, its code becomes 4.04, and its parent becomes the chart's revenuesAccount.
 * Only that account entity is written back.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

public class UpdateSalesNdsAccount extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        XMLEntityDao dao = getXmlDao();

        XMLEntity cafeSetup = dao.loadSingleton("CafeSetup");
        XMLValue chartOfAccounts = cafeSetup.getProperty("chartOfAccounts");

        XMLEntity salesNdsAccount = dao.getXMLEntityProperty(chartOfAccounts, "salesNdsAccount");
        Guid revenuesAccountId = chartOfAccounts.getProperty("revenuesAccount").getGuidValue();

        salesNdsAccount.getProperty("type").setText("INCOME");
        // Only parent goes through getOrCreateProperty; type and code are read with getProperty
        // before their text is replaced.
        salesNdsAccount.getOrCreateProperty("parent").setGuidValue(revenuesAccountId);
        salesNdsAccount.getProperty("code").setText("4.04");

        dao.update(salesNdsAccount);
    }

    @Override
    public void afterLoadEntites() {

    }

    @NotNull
    @Override
    public String getId() {
        return "UpdateSalesNdsAccount";
    }
}
