/*
 * Sets the CafeSetup property vatInvoiceNumberCounterResetPeriodType to "NEVER" when it is null. A
 * value that is already set is kept, and CafeSetup is only saved when the property was filled in.
 */
package resto.db.upgrade.script.v9_2;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;

public class AddCafeSetupVatInvoiceNumberCounterResetPeriodUpgrade extends UpgradeScript {

    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();
        XMLEntity cafeSetup = dao.loadSingleton("CafeSetup");
        if (cafeSetup.isPropertyNull("vatInvoiceNumberCounterResetPeriodType")) {
            cafeSetup.createProperty("vatInvoiceNumberCounterResetPeriodType")
                    .setStringValue("NEVER");
            dao.update(cafeSetup);
        }
    }
}
