/*
 * Ensures the CafeSetup singleton has an allowChangePaymentTypeForPartialRefund property, setting
 * it to false when it is null.
 */
package resto.db.upgrade.script.v9_1;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;

public class AddCafeSetupAllowChangePaymentTypeForPartialRefundUpgrade extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();
        XMLEntity cafeSetup = dao.loadSingleton("CafeSetup");

        // Only a null property is written and saved, so an existing value is kept and a rerun
        // changes nothing.
        if (cafeSetup.isPropertyNull("allowChangePaymentTypeForPartialRefund")) {
            cafeSetup.tryCreateProperty("allowChangePaymentTypeForPartialRefund").setBooleanValue(false);
            dao.update(cafeSetup);
        }
    }
}
